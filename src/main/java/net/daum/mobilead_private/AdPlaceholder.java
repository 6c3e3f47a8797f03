/*
 * Declares an empty public class with no fields or methods.
 */
package net.daum.mobilead_private;

public final class AdPlaceholder {
}
