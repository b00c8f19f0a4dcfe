package app.view.click

import android.view.View

/**
 * 防抖点击监听器，支持设置最后一次点击状态回调:
 *
 *  ```
 *  @Override
 *  public void onLastClick(@NonNull View view) {
 *      // 处理最后一次点击后的状态
 *  }
 *
 *  @Override
 *  public void onSingleClick(@NonNull View view) {
 *      // 处理点击事件
 *  }
 *
 *  followView
 *     .setOnSingleClickListener(singleClickListener, 2000L, 3000L, true)
 *  ```
 * */
interface SingleClickListener {
    /**
     * 在最后一次点击，经过lastRepeatTime毫秒没有点击后的操作。需要设置isLastClick=true
     *
     * */
    fun onLastClick(v: View) {}

    /**
     * 防抖后的点击操作
     * */
    fun onSingleClick(v: View)
}
