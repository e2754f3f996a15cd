/*
 * An empty public class with no fields or methods, so it adds no behavior of its own.
 */
package com.dallelix.wztt.todaynews.ui.view;

public class EasyJCVideoPlayer {
}
