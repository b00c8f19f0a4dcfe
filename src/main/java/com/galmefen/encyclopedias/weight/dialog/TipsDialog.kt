/*
 * Shows a confirmation dialog with a title and two buttons: the left button only dismisses, and
 * the right one runs rightClickFun and then dismisses.
 */
package com.galmefen.encyclopedias.weight.dialog

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import app.ui.BaseDialog
import app.view.click.setOnSingleClickListener
import com.jallelin.common.ccc.weight.view.MediumBoldTextView
import com.galmefen.encyclopedias.R

class TipsDialog(context: Context, private val title:String?=null, private val rightStr:String?=null, private val rightClickFun:()->Unit) :BaseDialog(context){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tips)

        // Stretches the dialog window to the parent's full width.
        window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        findViewById<MediumBoldTextView>(R.id.titleTv).text = title

        // The right button keeps its layout text when rightStr is null or empty.
        if (!rightStr.isNullOrEmpty())  findViewById<TextView>(R.id.rightTv).text =rightStr

        findViewById<MediumBoldTextView>(R.id.leftTv).setOnSingleClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.rightTv).setOnSingleClickListener {
            rightClickFun.invoke()
            dismiss()
        }
    }

}
