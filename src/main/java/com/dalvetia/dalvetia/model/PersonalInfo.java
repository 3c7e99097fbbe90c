/*
 * Four int counters with plain getters and setters; each starts at 0 rather than null, so an unset
 * count reads as zero.
 */
package com.dalvetia.dalvetia.model;

/**
 * 个人中心的计数：n1 话题数，n2 关注数，n3 评论数，n4 赞数
 */
public class PersonalInfo {
	private int n1;
	private int n2;
	private int n3;
	private int n4;

	public int getN1() {
		return n1;
	}

	public void setN1(int n1) {
		this.n1 = n1;
	}

	public int getN2() {
		return n2;
	}

	public void setN2(int n2) {
		this.n2 = n2;
	}

	public int getN3() {
		return n3;
	}

	public void setN3(int n3) {
		this.n3 = n3;
	}

	public int getN4() {
		return n4;
	}

	public void setN4(int n4) {
		this.n4 = n4;
	}
}
