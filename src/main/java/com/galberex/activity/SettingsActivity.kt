package com.galberex.activity

import androidx.appcompat.app.AppCompatActivity

class SettingsActivity : AppCompatActivity()
