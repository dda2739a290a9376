package com.pksmo

import android.app.Activity

// An activity under the prefix that FakerContext does not count for foreground/background tracking
class OutOfAppActivity : Activity()
