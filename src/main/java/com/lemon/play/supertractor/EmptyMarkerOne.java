/*
 * Declares a final class with no members, fields or behavior.
 */
package com.lemon.play.supertractor;

public final class EmptyMarkerOne {
}
