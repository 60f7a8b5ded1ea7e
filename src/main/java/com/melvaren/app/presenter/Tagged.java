/*
 * Empty interface that declares no methods and extends nothing.
 */
package com.melvaren.app.presenter;

public interface Tagged {

}
