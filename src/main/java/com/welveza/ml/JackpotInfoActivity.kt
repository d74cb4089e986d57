/*
 * Shows the jackpot information layout with the logo in the action bar, which must exist because
 * supportActionBar is asserted non-null.
 */
package com.welveza.ml

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class JackpotInfoActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jackpot_info)

        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayUseLogoEnabled(true)
        supportActionBar!!.setLogo(R.drawable.m_logo)
    }
}
