/*
 * Process-wide event bus: post pushes any object into one shared subject, and toObservable gives
 * each subscriber only the posted objects of the requested type.
 */
package com.ba.baselibrary.utils.rxbus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class RxBus {

	private static volatile RxBus instance;

	/**
	 * Serialized so that concurrent post calls reach subscribers one at a time. A PublishSubject
	 * replays nothing, so a subscriber sees only events posted after it subscribes.
	 */
	private final Subject<Object> subject = PublishSubject.create().toSerialized();

	public static RxBus getDefault() {
		if (instance == null) {
			synchronized (RxBus.class) {
				if (instance == null) {
					instance = new RxBus();
				}
			}
		}
		return instance;
	}

	/**
	 * 发送
	 */
	public void post(Object o) {
		subject.onNext(o);
	}

	/**
	 * T 接受的事件类型
	 */
	public <T> Observable<T> toObservable(Class<T> tClass) {
		return subject.ofType(tClass);
	}

}
