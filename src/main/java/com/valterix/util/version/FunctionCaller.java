/*
 * Declares an empty package-private final class with no members.
 */
package com.valterix.util.version;

final class FunctionCaller {
}
