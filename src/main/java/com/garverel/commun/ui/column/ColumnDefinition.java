package com.garverel.commun.ui.column;

/**
 * A table column as the lists of the download screens call it: a Column2 under another name.
 */
public class ColumnDefinition<E> extends Column2<E> {
}
