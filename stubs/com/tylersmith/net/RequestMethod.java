/*
 * Stand-in for the outside HTTP client's request methods (com.tylersmith.net): the one that the
 * app uses.
 */
package com.tylersmith.net;

public enum RequestMethod {
	POST
}
