package com.misalix.stickboy.newworld.airplane;

/**
 * Numbers of one air enemy, filled by EnemyBehavior.setup from its DataSource. Values that setup
 * leaves alone keep the defaults below.
 */
public class AirEnemyData {
    public int hp = 1;
    public int power = 1;
    /** percentage, 100 is 1.0 */
    public int scale = 100;
    public int move_speed = 100;
    /** milliseconds */
    public int attack_interval = 1000;
    /** point of the shoot animation, in thousandths of its length, where the bullet leaves */
    public int shoot_percent = 500;
    public String bullet_resource;
    public int bullet_speed = 100;
    public int coin_value = 1;
    public String emit_slot_name;
    public int emit_off_x;
    public int emit_off_y;
    /** x where a walker turns to its next stage; a tank walks s0 / move_speed seconds */
    public int s0 = 300;
}
