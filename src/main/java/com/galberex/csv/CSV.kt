package com.galberex.csv

import com.opencsv.ICSVParser
import java.io.Writer

typealias CSVReader = com.opencsv.CSVReader

// escapes with the backslash that CSVReader's parser reads as its escape character
class CSVWriter(writer: Writer) : com.opencsv.CSVWriter(writer, DEFAULT_SEPARATOR, DEFAULT_QUOTE_CHARACTER, ICSVParser.DEFAULT_ESCAPE_CHARACTER, DEFAULT_LINE_END)
