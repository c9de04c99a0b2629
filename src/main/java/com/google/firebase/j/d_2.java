/*
 * Answers, for one string, which of the four f_2.a_2 values applies by combining two boolean
 * results from a g store, which is built from a Context on first use through a Lazy. The static
 * b() supplies an m<f_2> whose factory lambda pulls a Context and a set of e_2 from the container
 * and calls the private constructor.
 */
package com.google.firebase.j;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.firebase.components.Lazy;
import com.google.firebase.components.m;
import com.google.firebase.components.s;
import com.google.firebase.k.b_2;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d_2 implements f_2 {
	private static final ThreadFactory b = runnable -> new Thread(runnable, "heartbeat-information-executor");
	private b_2<g> a;

	private d_2(Context context, Set<e_2> transports) {
		this(new Lazy(() -> g.a(context)), transports, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), b));
	}

	@NonNull
	public static m<f_2> b() {
		m.b_2 builder = m.a(f_2.class);
		builder.b(s.h(Context.class));
		builder.b(s.i(e_2.class));
		builder.e((container) -> new d_2(container.a(Context.class), container.b(e_2.class)));
		return builder.c();
	}

	@Override
	@NonNull
	public f_2.a_2 a(@NonNull String heartInfo) {
		long currentTime = System.currentTimeMillis();
		boolean sdkHeartBeat = this.a.get().d(heartInfo, currentTime);
		boolean globalHeartBeat = this.a.get().c(currentTime);
		// Both checks always run with the same timestamp. True and false gives SDK, false and true
		// gives GLOBAL, and two trues give COMBINED.
		if (sdkHeartBeat && globalHeartBeat) {
			return f_2.a_2.COMBINED;
		} else if (globalHeartBeat) {
			return f_2.a_2.GLOBAL;
		} else if (sdkHeartBeat) {
			return f_2.a_2.SDK;
		} else {
			return f_2.a_2.NONE;
		}
	}

	@VisibleForTesting
	d_2(b_2<g> storage, Set<e_2> transports, Executor executor) {
		this.a = storage;
	}
}
