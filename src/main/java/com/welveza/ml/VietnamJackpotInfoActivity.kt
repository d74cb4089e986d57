/*
 * Opens the jackpot info layout when the jackpot fragment's info button is pressed, showing the
 * app logo in the action bar.
 */
package com.welveza.ml

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class VietnamJackpotInfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jackpot_info)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayUseLogoEnabled(true)
        supportActionBar!!.setLogo(R.drawable.v_logo)
    }
}
