package com.misalix.stickboy.newworld;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.actor.FontActor;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.ui.UI;

/**
 * The star conditions of a level (Glv.csv columns E-G) and the values the playground reports
 * through updateValue. Each condition met is one star. A condition is "name" or "name=N":
 * win (complete the level), hurt=N (lose at most N HP), time=N (take at most N seconds),
 * item=N (use at most N items), revive=N (revive at most N times), combo=N (reach an N-hit
 * combo), kills=N (kill N enemies with one shot or bomb).
 */
public class StarEvaluateData {
    /** updateValue ids: damage taken, seconds played, level won, item used, revived, combo, kills at once */
    public static final int HURT = 1, TIME = 2, WIN = 4, ITEM = 5, REVIVE = 6, COMBO = 7, KILLS = 8;

    /** Shows the combo and multi-kill counts as they come in. */
    public TextEffect textEffect;

    final Array<CalculateStar> evaluators = new Array<CalculateStar>(3);
    boolean won;
    int hurt;
    float time;
    int items;
    int revives;
    int maxCombo;
    int maxKills;

    /** One star condition. */
    public static class CalculateStar {
        final String name;
        final int n;

        CalculateStar(String name, int n) {
            this.name = name;
            this.n = n;
        }

        public boolean isComplete(StarEvaluateData d) {
            switch (name) {
                case "win": return d.won;
                case "hurt": return d.hurt <= n;
                case "time": return d.time <= n;
                case "item": return d.items <= n;
                case "revive": return d.revives <= n;
                case "combo": return d.maxCombo >= n;
                default: return d.maxKills >= n;
            }
        }

        public String getCheckoutMessage() {
            switch (name) {
                case "win": return "Complete the level";
                case "hurt": return n == 0 ? "Take no damage" : "Lose at most " + n + " HP";
                case "time": return "Finish within " + n + " seconds";
                case "item": return n == 0 ? "Use no items" : "Use at most " + n + " items";
                case "revive": return n == 0 ? "Win without reviving" : "Revive at most " + n + " times";
                case "combo": return "Reach a " + n + "-hit combo";
                default: return "Kill " + n + " enemies at once";
            }
        }

        /** The message as a label, its left end 140 left of x. */
        public void addCheckoutMessage(Group g, float x, float y) {
            FontActor text = UI.makeLabel("font/font.fnt", getCheckoutMessage());
            text.setColor(0.46666667f, 0.29803923f, 0.13333334f, 1f);
            text.setAnchorX(0);
            Helper.add(g, text, x - 140, y);
        }
    }

    /** The condition written in filter; null for an empty one. */
    public static CalculateStar build(String filter) {
        if (filter == null || filter.trim().length() == 0) return null;
        String[] kv = filter.trim().split("=");
        String name = kv[0].trim();
        switch (name) {
            case "win": case "hurt": case "time": case "item": case "revive": case "combo": case "kills":
                return new CalculateStar(name, kv.length > 1 ? Integer.parseInt(kv[1].trim()) : 0);
            default:
                throw new IllegalArgumentException("unknown star condition " + filter);
        }
    }

    public void addStarEvaluator(CalculateStar e) {
        if (e != null) evaluators.add(e);
    }

    public int getEvaluatorNumber() {
        return evaluators.size;
    }

    public CalculateStar getEvaluatorAt(int i) {
        return evaluators.get(i);
    }

    public void updateValue(int what, Object value) {
        switch (what) {
            case HURT:
                hurt += ((Number) value).intValue();
                break;
            case TIME:
                time += ((Number) value).floatValue();
                break;
            case WIN:
                won = true;
                break;
            case ITEM:
                items++;
                break;
            case REVIVE:
                revives++;
                break;
            case COMBO: {
                int c = ((Number) value).intValue();
                maxCombo = Math.max(maxCombo, c);
                if (c > 1 && textEffect != null) textEffect.showCombo(c);
                break;
            }
            case KILLS: {
                int k = ((Number) value).intValue();
                maxKills = Math.max(maxKills, k);
                if (k > 1 && textEffect != null) textEffect.showKills(k);
                break;
            }
        }
    }

    public int calculateStars() {
        int stars = 0;
        for (int i = 0; i < evaluators.size; i++) {
            if (evaluators.get(i).isComplete(this)) stars++;
        }
        return stars;
    }
}
