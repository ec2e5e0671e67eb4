package com.soldaria.android.ui;

/**
 * Observes an {@link IconSlider}: told when the user selects an icon (its id) or deselects it (null).
 *
 * @param <T> the type of the icons' ids
 */
public interface SiteSliderObserver<T> {

	public void itemSelected(int position, T id);
}
