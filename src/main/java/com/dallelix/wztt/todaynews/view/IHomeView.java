/*
 * An empty interface with no methods for implementers to supply.
 */
package com.dallelix.wztt.todaynews.view;

public interface IHomeView {
}
