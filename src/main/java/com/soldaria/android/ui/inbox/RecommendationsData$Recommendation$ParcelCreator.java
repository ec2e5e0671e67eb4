package com.soldaria.android.ui.inbox;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds a {@link RecommendationsData.Recommendation} from its parcel. */
final class RecommendationsData$Recommendation$ParcelCreator implements Parcelable.Creator<RecommendationsData.Recommendation> {
	@Override
	public RecommendationsData.Recommendation createFromParcel(Parcel source) {
		// All reading of the parcel is left to the Recommendation(Parcel) constructor.
		return new RecommendationsData.Recommendation(source);
	}

	@Override
	public RecommendationsData.Recommendation[] newArray(int size) {
		return new RecommendationsData.Recommendation[size];
	}
}
