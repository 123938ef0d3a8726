/*
 * Plain message for the bus that carries an int code in what, optional text and extra arguments.
 */
package com.ba.baselibrary.utils.rxbus;

public class RxEvent {
	public String msg;
	public int what;
	/**
	 * Defaults to an empty array, so the first two constructors leave obj non-null.
	 */
	public Object[] obj = new Object[]{};

	public RxEvent(int what) {
		this.what = what;
	}

	public RxEvent(int what, String msg) {
		this.msg = msg;
		this.what = what;
	}

	public RxEvent(int what, String msg, Object... obj) {
		this.msg = msg;
		this.obj = obj;
		this.what = what;
	}

}
