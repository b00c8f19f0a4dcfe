/*
 * Shows a dimmed dialog holding a close icon and a vertical list of the given cash records.
 * onCreate inflates the layout, wires the close icon to dismiss, attaches the lazily built adapter
 * and hands it the list once; nothing here refreshes the list afterwards, so new records need a
 * new dialog.
 */
package com.galmefen.encyclopedias.weight.dialog

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseDialog
import app.view.click.setOnSingleClickListener
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.net.bean.CashRecordListBean
import com.galmefen.encyclopedias.ui.adapter.AlreadyAdapter

/**
 * @description: 弹框-提现记录列表
 */
class WithCashRecordDialog(
    private val activity: Activity,
    private val data: ArrayList<CashRecordListBean>?
) : BaseDialog(activity, showMaxWidth = true) {

    private val adapter: AlreadyAdapter by lazy { AlreadyAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_with_cash_record)
        window?.attributes?.dimAmount = 0.7f

        findViewById<ImageView>(R.id.ivClose).setOnSingleClickListener {
            dismiss()
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // data goes to setList as given, null included, so the adapter decides what an empty or
        // null list shows.
        adapter.setList(data)
    }
}
