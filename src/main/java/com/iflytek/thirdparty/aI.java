/*
 * Forwards each a(fileName, code) call unchanged to the aF instance given at construction.
 */
package com.iflytek.thirdparty;

final class aI implements aD {
	final aF a;

	aI(aF owner) {
		a = owner;
	}

	@Override
	public final void a(String fileName, int code) {
		a.a(fileName, code);
	}
}
