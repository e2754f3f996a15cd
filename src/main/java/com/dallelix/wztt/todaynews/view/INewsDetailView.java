/*
 * News detail contract that adds nothing to the two callbacks inherited from IBaseDetailView.
 */
package com.dallelix.wztt.todaynews.view;

public interface INewsDetailView extends IBaseDetailView {

}
