package com.soldaria.midp;

/**
 * The set of media types a display list shows.
 */
class TMediaBitField {

	/**
	 * Separate bits, so a list can show both images and videos.
	 */
	private static final int KImage = 1;
	private static final int KVideo = 2;

	private int iTypes;

	void SetImage() {
		iTypes |= KImage;
	}

	void SetVideo() {
		iTypes |= KVideo;
	}
}
