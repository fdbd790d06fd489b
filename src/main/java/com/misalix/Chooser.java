package com.misalix;

/** 返回随机数组元素,要求元素不能重复超过最多重复次数 */
public class Chooser<T> {
	/** 要返回的元素数组 */
	private T[] array;
	/** 数组元素重复次数计数 */
	private int[] counter;
	/**
	 * last is the index returned previously, and counter[last] is how many times in a row it came
	 * up. It starts at index 0 with count 0, so a first draw of 0 counts as 1.
	 */
	private int last, max_count;
	
	/** @param array 返回的元素数组
	 * @param max_count 数组元素的最大重复次数*/
	@SuppressWarnings("unchecked")
	public Chooser(T[] array, int max_count) {
		// At least two elements are required so that after a swap random(n-1) still has a slot to
		// pick from.
		if(array==null || array.length<2 || max_count<1)
			throw new IllegalArgumentException("bad args");
		int n = array.length;
		// Copy into a fresh Object[] so the swaps in choose() reorder only this copy, never the
		// caller's array.
		this.array = (T[]) new Object[n];
		counter = new int[n];
		last = 0;
		this.max_count = max_count;
		System.arraycopy(array, 0, this.array, 0, n);
	}
	/** 返回一个0到i-1之间的随机整数,包括0但不包括i */
	int random(int i) {
		// Math.random() is in [0,1), so i=5 gives 0..4.
		return (int) (i * Math.random());
	}
	/** 随机返回一个数组中的元素,但这个元素不能重复超过最多重复次数.
	 * 
	 * 功能：每次调用产生一个随机，和上次比较,如果相同，
	 * 就计数
	 * 如果计数超过最大重复次数,
	 * 就把该元素和数组最后一个元素交换,从剩余的找一个随机 */
	public T choose() {
		final int n = array.length;
		int k = random(n);
		if(k == last) {
			//1.计数
			counter[k]++;
			// An index is returned at most max_count times in a row. With max_count 2, the third
			// hit triggers the swap.
			if(counter[k] > max_count) {	//2. 达到上限
				//3.换位置
				int j = n - 1;
				if(k != j) {
					T o = array[k];
					array[k] = array[j];
					array[j] = o;
				}
				//4.重新随机
				last = k = random(j);
				counter[k] = 1;
			}
		} else {
			last = k;
			counter[k] = 1;
		}
		return array[k];
	}
	/** 二分法搜索数组,返回key在数组中的索引
	 * @param array 非null且至少有1个成员, 按顺序排序的数组,
	 * @param key 如果array中存在这个成员, 返回其索引,否则返回-1
	 * 功能：二分法查找排序数组中的key并返回其在array中的索引,否则返回-1 */
	private static int b_search(int[] array, int key, int left, int right) {	
		while(left <= right) {
			final int mid = (left + right) / 2;
			final int cmp = array[mid] - key;
			//key就是中间值
			if(cmp==0) return mid;
			if(cmp < 0) {
				//中间值小于key,则从后面半边找起
				left = mid + 1;	//左边为中间的右边
			} else {
				//中间值大于key,则从前面半边找起
				right = mid - 1;
			}
		}
		return -1;
	}
	/** 在旋转过的有序数组中查找,每次二分后至少有一半是有序的,在满足条件的有序半边中二分查找
	 * @param array 非null且至少有1个成员, 按顺序排序再在某处切开、前后两段交换位置的数组,
	 * 功能：查找并返回key在array中的索引,否则返回-1 */
	private static int search(int[] array, int key, int left, int right) {
		if(left > right) return -1;
		final int mid = (left + right) / 2;
		// If array[left] <= array[mid], the span left..mid contains no rotation point and is
		// sorted. For example, with [4,5,6,1,2,3] and key 2, the search moves to 3..5 and then
		// b_search(3,4) returns 4.
		if(array[left] <= array[mid]) {
			//左半部有序,检查key是否在左半部
			if(array[left] <= key && key <= array[mid]) {
				return b_search(array, key, left, mid);
			} else {
				//继续查找右半部
				return search(array, key, mid + 1, right);
			}
		} else {	//右半部有序
			if(array[mid] <= key && key <= array[right]) {
				//在右半部里找
				return b_search(array, key, mid, right);
			} else {
				//继续查找左半部
				return search(array, key, left, mid - 1);
			}
		}
	}
	/** 非递归算法，上面方法的对应
	 * @param array 非null且至少有1个成员, 按顺序排序再在某处切开、前后两段交换位置的数组,
	 * 功能：查找并返回key在array中的索引,否则返回-1 */
	public int search(int[] array, int key) {
		int left=0, right=array.length-1;
		while(left <= right) {
			final int mid = (left + right) / 2;
			if(array[left] <= array[mid]) {
				//左半部有序,检查key是否在左半部
				if(array[left] <= key && key <= array[mid]) {
					return b_search(array, key, left, mid);
				} else {
					//继续查找右半部
					left = mid+1;	//缩小范围,排除中间
				}
			} else {	//右半部有序
				if(array[mid] <= key && key <= array[right]) {
					//在右半部里找
					return b_search(array, key, mid, right);
				} else {
					//继续查找左半部
					right = mid-1;	//缩小范围，排除中间
				}
			}
		}
		return -1;
	}
	/** 二分法搜索数组,返回第一个不小于key的索引
	 * @param array 非null且至少有1个成员, 按顺序排序,
	 * @param key 如果array中存在这个成员, 返回第一个等于key的索引,如果范围内所有成员都小于key,返回right+1
	 * @param left, right 数组范围内的最小,最大索引 */
	private static int b_le(int[] array, int key, int left, int right) {	
		
		while(left <= right) {
			final int mid = (left + right) >>1;
			if(array[mid] < key) {
				//找更大的
				left = mid + 1;
			} else {
				//找更小的或等于key
				right = mid - 1;
			}
		}
		// For [5,7,7,8,8,10] with key 8 over 0..3, the result is 3.
		return left;
	}
	/** 二分法搜索数组,返回最后一个不大于key的索引
	 * @param array 非null且至少有1个成员, 按顺序排序,
	 * @param key 如果array中存在这个成员, 返回最后一个等于key的索引,如果范围内所有成员都大于key,返回left-1
	 * @param left, right 数组范围内的最小,最大索引 */
	private static int b_ge(int[] array, int key, int left, int right) {	
		
		while(left <= right) {
			final int mid = (left + right) >>1;
			if(array[mid] <= key) {
				left = mid + 1;
			} else {
				right = mid - 1;
			}
		}
		// For [5,7,7,8,8,10] with key 8 over 3..5, the result is 4.
		return right;
	}
	/** 在有序数组中找出给定数字的出现范围
	 * 
	 * 描述 
	 * Given an array of integers sorted in ascending order, find the starting and ending position of a given target value.
	 * 
	 * If target is not found in the array, return [-1, -1].
	 * 
	 * For example,
	 * Given [5, 7, 7, 8, 8, 10] and target value 8,
	 * return [3, 4].
	 * 
	 * 算法
	 * 给定数组和一个目标值, 求出这个给定的值起始的位置和结束的位置。对有序数组的首选方法就是二分搜索法。
	 * 如果是给定一串数字，{1, 2, 5, 5, 5, 6, 7}，中间被一串相同的5包围着。这里对找起始位置和结束位置分别用两次二分搜索法。
	 * 第一次用二分搜索法找到一个5，那么需要继续向前搜索，直到找到第一个5为止，
	 * 第二次找结束位置，那么需要继续向后搜索，直到找到第一个大于5的数，然后回退一步，定位到5，即结束位置。 */
	public int[] searchRange(int[] nums, int target) {
		// An empty array gives m=-1, skips the loop and returns {-1,-1}.
		int m = nums.length-1;
		int n = 0;
		
		while(n <= m) {
			int i = (m+n)/2;
			int a = nums[i]-target;
			if(a==0) {
				// 找到一个等于目标值的
				// 然后分别找到第一个和最后一个等于目标值的
				int l = b_le(nums, target, n, i);
				int r = b_ge(nums, target, i, m);
				return new int[] {l, r};
			} else if(a<0) {
				//中间值小于目标值,则从后面近半边找起
				n = i+1;	//左边为中间的右边
			} else {
				//中间值大于目标值,则从前面近半边找起
				m = i-1;
			}
		}
		return new int[] {-1, -1}; //什么也未找到
	}
}
