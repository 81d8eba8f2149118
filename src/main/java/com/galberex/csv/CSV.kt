package com.galberex.csv

typealias CSVReader = com.opencsv.CSVReader
typealias CSVWriter = com.opencsv.CSVWriter
