package com.galberex

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity()
