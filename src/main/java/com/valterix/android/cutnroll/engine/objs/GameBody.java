/*
 * Empty final class marked deprecated, with no members.
 */
package com.valterix.android.cutnroll.engine.objs;

@Deprecated
public final class GameBody
{
}
