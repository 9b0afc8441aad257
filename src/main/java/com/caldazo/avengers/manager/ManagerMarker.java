/*
 * An empty final class with no members, fields or behavior.
 */
package com.caldazo.avengers.manager;

public final class ManagerMarker {
}
