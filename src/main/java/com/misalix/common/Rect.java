/*
 * Extends the libGDX rectangle with centre queries, overlap computation and rectangle subtraction.
 * intersect combines the per-axis overlaps from xIntersect and yIntersect. The private minus uses
 * that overlap to cut a rectangle into at most four non-overlapping fragments, and the static
 * minus applies this to a whole list for each subtracting rectangle in turn.
 */
package com.misalix.common;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Rect extends Rectangle {
	private static final long serialVersionUID = 8497311613488971174L;
	
	public Rect(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}
	
	public float centerX() {
		return this.x + this.width / 2;
	}
	public float centerY() {
		return this.y + this.height / 2;
	}

	/** 与另一个rect矩形相交,返回相交区域, 如果没有相交,返回null*/
	public Rect intersect(Rect b) {
		// r is reused: xIntersect stores the x overlap as (start, end), then yIntersect overwrites
		// it with the y overlap, so x and w must be read first.
		Vector2 r = new Vector2();
		//求x轴的相交区域,并计算y轴
		if(xIntersect(b, r)) {
			float x = r.x;
			float w = r.y - r.x;
			if(yIntersect(b, r)) {
				float y = r.x;
				float h = r.y - r.x;
				return new Rect(x, y, w, h);
			}
		}
		return null;
	}
	/** 自身和b在x轴上是否相交
	 * @param out[x,y] 如果相交,装入自身的[x,x+width]与b的[x,x+width]的相交区域 */
	public boolean xIntersect(Rect b, Vector2 out) {
		float ax1=x, ax2=ax1+width, bx1=b.x, bx2=bx1+b.width;
		// Edges that only touch, such as ax2 == bx1, count as no overlap, so any returned overlap
		// has positive length.
		if(ax2<=bx1 || bx2<=ax1) return false;
		if(bx1<=ax1 && ax2<=bx2) {
			//a.x在b.x里面
			out.set(ax1, ax2);
		} else if(ax1<=bx1 && bx2<=ax2) {
			//b.x在a.x里面
			out.set(bx1, bx2);
		} else {
			//a.x,b.x交叉
			out.set(Math.max(ax1, bx1), Math.min(ax2, bx2));		
		}
		return true;
	}
	/** 自身和b在y轴上是否相交
	 * @param out[y,y+height] 如果相交,装入(ay1,ay2),(by1,by2)的重合区域{@link #xIntersect(Rect, Vector2)} */
	public boolean yIntersect(Rect b, Vector2 out) {
		float ay1=y, ay2=ay1+height, by1=b.y, by2=by1+b.height;
		if(ay2<=by1 || by2<=ay1) return false;
		if(by1<=ay1 && ay2<=by2) {
			//a.y在b.y里面
			out.set(ay1, ay2);
		} else if(ay1<=by1 && by2<=ay2) {
			//b.y在a.y里面
			out.set(by1, by2);
		} else {
			//a.y,b.y交叉
			out.set(Math.max(ay1, by1), Math.min(ay2, by2));		
		}
		return true;
	}
	/** 非递归
	 * @param additions 输出的碎片矩形们添加到此数组
	 * @return 原始矩形被切割成多个小矩形返回false, 未被切割整个自己返回true
	 * */
	private boolean minus(Rect b, Array<Rect> additions) {
		Rect r = this.intersect(b);
		if(r==null) {
			//无相交,保留整个自己
			additions.add(this);
			return true;
		} else {
			// Left and right pieces take the full height, while bottom and top take only the
			// overlap's width, so the pieces never overlap; e.g. (0,0,10,10) minus (4,4,2,2) gives
			// (0,0,4,10), (6,0,4,10), (4,0,2,4) and (4,6,2,4).
			if(this.x<r.x) {
				//左边剩余部分
				Rect left = new Rect(x, y, r.x-x, height);
				additions.add(left);
			}
			if(r.x+r.width<this.x+this.width) {
				//右边剩余部分
				float rw = (x+width) - (r.x+r.width);
				Rect right = new Rect(r.x+r.width, y, rw, height);
				additions.add(right);
			}
			if(this.y<r.y) {
				//下面部分
				Rect bottom = new Rect(r.x, y, r.width, r.y-y);
				additions.add(bottom);
			}
			if(r.y+r.height<this.y+this.height) {
				//上面剩余部分
				float uh = (this.y+this.height)-(r.y+r.height);
				Rect up = new Rect(r.x, r.y+r.height, r.width, uh);
				additions.add(up);
			}
			return false;
		}
	}
	/** 从a的矩形中依次减去bs中的矩形(bs会被清空),返回剩余碎片所在的a */
	public static Array<Rect> minus(Array<Rect> a, Array<Rect> bs) {
		Array<Rect> tmp = new Array<Rect>(8), cuts = new Array<Rect>(4);
		// Each b is taken from the end of bs, and every rectangle of a is popped and replaced by
		// its fragments, so later rectangles in bs cut the fragments left by earlier ones.
		while(bs.size!=0) {
			Rect b = bs.pop();
			if(b==null) continue;
			tmp.clear();
			for(int i=a.size-1;i>=0;i--) {
				Rect r = a.pop();
				cuts.clear();
				r.minus(b, cuts);
				tmp.addAll(cuts);
			}
			a.addAll(tmp);
		}
		return a;
	}
	/** 从自身减去bs中的矩形,返回剩余碎片 */
	public Array<Rect> minus(Array<Rect> bs) {
		Array<Rect> a = new Array<Rect>(1);
		a.add(this);
		return minus(a, bs);
	}
	/** 改变矩形大小,x_delta>0向左右各扩展(fromx-delta/2,tox+delta/2);delta<0向内部缩小,修改后返回自身 */
	public Rect resize(float x_delta, float y_delta) {
		// Example: x_delta 4 moves x left by 2 and widens by 4, keeping the centre.
		x -= x_delta/2;
		y -= y_delta/2;
		width += x_delta;
		height += y_delta;
		return this;
	}
	/** 中心定位的矩形,(cx,cy)中心,(w,h)长宽,右上角(ex,ey)=(cx+w/2,cy+h/2),左下角(sx,sy)=(cx-w/2,cy-h/2) */
	public static Rect centerRect(float cx, float cy, float w, float h) {
		return new Rect(cx - w/2, cy - h/2, w, h);
	}
}
