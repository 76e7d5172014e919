package ru.lanvivan.vvvshop.db;

/**
 * A downloaded file and its Last-Modified value, kept in the table "LastModifiedFiles" (ID, FILENAME, LASTMODIFIED):
 * the shop front's row serves the aggregator too.
 */
public class FileItem extends ru.ellenia.in.db.FileItem {
}
