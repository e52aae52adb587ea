/*
 * Hosts a PersonalFragment opened at a page index read from the key_to_page extra. The index is
 * read on first launch and again when an existing instance receives a new intent. Callers launch
 * it through the companion, which keeps a MainActivity context in a static field until this
 * activity is destroyed. With bizType 1 the companion launches MainActivity beneath it in one
 * call.
 */
package com.nordelor.keyboard.new_store.ui.personal

import android.content.Context
import android.content.Intent
import com.nordelor.keyboard.new_store.ui.main.MainActivity
import com.sylario.coolkeyboard.base.base.BaseActivity
import com.lezhuan.luckykeyboard.R

class PersonalActivity : BaseActivity() {
    @Override
    protected override fun getLayoutId(): Int {
        return R.layout.activity_personal
    }

    private var fragment: PersonalFragment? = null

    @Override
    override fun initListeners() {
    }

    @Override
    override fun setupViews() {
    }

    fun getMainActivity(): MainActivity? {
        return mainActivity
    }

    protected override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // getIntExtra defaults to 0, so pageNum is null only when the intent itself is null.
        // Nothing is selected before initData has created the fragment.
        var pageNum: Int? = null
        if (intent != null) {
            pageNum = intent.getIntExtra(KEY_TO_PAGE, 0)
        }
        if (pageNum == null || fragment == null) return
        fragment!!.selectPage(pageNum)
    }

    @Override
    override fun initData() {
        val pageNum: Int = getIntent().getIntExtra(KEY_TO_PAGE, 0)
        fragment = PersonalFragment.newInstance(pageNum)
        loadRootFragment(R.id.recommend_fl_container, fragment!!)
    }

    @Override
    protected override fun onDestroy() {
        // Drops the static reference so the MainActivity is no longer held once this screen is
        // destroyed.
        mainActivity = null
        super.onDestroy()
    }

    companion object {
        private const val KEY_TO_PAGE: String = "key_to_page"
        private var mainActivity: MainActivity? = null

        fun start(context: Context, bizType: Int) {
            startAtPage(context, bizType, 0)
        }

        fun startAtPage(context: Context, bizType: Int, pageNum: Int) {
            if (context is MainActivity) {
                mainActivity = context
            }
            val intent: Intent = Intent(context, PersonalActivity::class.java)
            intent.putExtra(KEY_TO_PAGE, pageNum)
            // Needed when context is not an Activity; the flag applies on both launch paths.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // 类型为 1 时先启动主页面（第 2 页），再叠加本页面
            if (1 == bizType) {
                val mainIntent: Intent =
                    MainActivity.createIntent(context, 2, 0)
                // The last intent in the array ends up on top, so going back returns to
                // MainActivity.
                context.startActivities(arrayOf<Intent?>(mainIntent, intent))
            } else {
                context.startActivity(intent)
            }
        }
    }
}
