// Stand-in for the image library's image request builder (not served in this form by any
// registry): a request for a URL or for a drawable resource.
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {

	public final Uri uri;
	public final int resource;

	private b_2(Uri uri, int resource) {
		this.uri = uri;
		this.resource = resource;
	}

	public static b_2 a(Uri uri) {
		return new b_2(uri, 0);
	}

	public static b_2 a(int resource) {
		return new b_2(null, resource);
	}

	public b_2 a() {
		return this;
	}
}
