/*
 * Final concrete subclass that adds no members to HistoryDatabaseBase.
 */
package app.base;

public final class HistoryDatabase extends HistoryDatabaseBase {
}
