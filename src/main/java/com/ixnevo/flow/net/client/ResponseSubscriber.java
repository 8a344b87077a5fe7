/*
 * Turns an RxJava Subscriber into two callbacks. onNext forwards each item to onSuccess, and
 * onError unwraps the throwable and passes it to onFailure. onCompleted does nothing.
 */
package com.ixnevo.flow.net.client;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import retrofit2.adapter.rxjava.HttpException;
import rx.Subscriber;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

public abstract class ResponseSubscriber<T> extends Subscriber<T> {
	protected abstract void onSuccess(T response);

	protected abstract void onFailure(Exception e);

	protected ResponseSubscriber() {
	}

	@Override
	public void onCompleted() {
	}

	/**
	 * The loop keeps the last throwable in the chain that still has a cause. For A caused by B
	 * caused by C, it ends with e = C and realException = B. A throwable with no cause is passed
	 * as it is.
	 */
	@Override
	public void onError(Throwable e) {
		// walk the cause chain, keeping the last throwable that still has a cause
		Throwable realException = e;
		while (e.getCause() != null) {
			realException = e;
			e = e.getCause();
		}
		// Every branch passes the same throwable to onFailure, cast to the type it matched.
		if (realException instanceof HttpException) {
			onFailure((HttpException)realException);
		} else if (realException instanceof SocketTimeoutException) {
			onFailure((SocketTimeoutException)realException);
		} else if (realException instanceof JsonParseException || realException instanceof JSONException || realException instanceof ParseException) {
			onFailure((Exception) realException);
		} else if (realException instanceof UnknownHostException) {
			onFailure((UnknownHostException)realException);
		} else {
			onFailure((Exception) realException);
		}
	}

	@Override
	public void onNext(T t) {
		onSuccess(t);
	}
}
