package app.base;

/** Base of HistoryDatabase; it holds nothing. */
public abstract class HistoryDatabaseBase {
}
