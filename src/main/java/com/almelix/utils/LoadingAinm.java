/*
 * An empty class with no members.
 */
package com.almelix.utils;

public class LoadingAinm {
}
