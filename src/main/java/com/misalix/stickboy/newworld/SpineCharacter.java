/*
 * Static builders that turn character or spine data into components: a Spine skeleton component
 * bound to the platform's polygon sprite batch, or a hit box from the character's hit rectangle.
 */
package com.misalix.stickboy.newworld;

import com.esotericsoftware.spine.SkeletonData;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;

public class SpineCharacter{
	
	public static SkeletonComponent buildSkeleton(CharacterData chardata) {
		// The character only supplies spineKey; the spine data is looked up in the platform's csv
		// table, turned into skeleton data, then into a component.
		SkeletonComponent sc = Objects
				.skeletonDataToComponent(getSkeletonDataBySpineData(PlatformDC
						.get().csv().getSpineData(chardata.spineKey())));
		sc.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
		return sc;
	}
	
	public static SkeletonData getSkeletonDataBySpineData(SpineData data){
		return PlatformDC.get().getSkeletonData(data, false);
	}
	
	public static SkeletonComponent buildSpineSkeleton(SpineData data) {
		// Only the key of data is used; the spine data itself is fetched again from the platform's
		// csv table by that key.
		SpineData sd = PlatformDC.get().csv().getSpineData(data.key());
		SkeletonComponent sc = Objects.skeletonDataToComponent(PlatformDC.get()
				.getSkeletonData(sd, false));
		sc.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
		return sc;
	}
	
	
	public static HitBoxComponent buildHitBox(CharacterData chardata) {
		HitBoxComponent hit = new HitBoxComponent();
		hit.set(chardata.hit_x, chardata.hit_y, chardata.hit_width, chardata.hit_height);
		return hit;
	}
}
