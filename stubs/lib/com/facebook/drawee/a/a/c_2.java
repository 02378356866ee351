// Stand-in for the image library's controller and its builder (not served in this form by any
// registry): it names the image request that SimpleDraweeView shows.
package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.imagepipeline.l.b_2;

public final class c_2 {

	public b_2 request;

	public c_2 a(b_2 request) {
		this.request = request;
		return this;
	}

	public c_2 a(Uri uri) {
		return a(b_2.a(uri).a());
	}

	/** This stand-in plays no animations. */
	public c_2 a(boolean autoPlayAnimations) {
		return this;
	}

	/** Nothing is reused: a download shows only while its controller is the view's. */
	public c_2 a(c_2 oldController) {
		return this;
	}

	public c_2 c() {
		return this;
	}
}
