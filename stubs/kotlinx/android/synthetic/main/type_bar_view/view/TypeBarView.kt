// Stands in for the accessors that the kotlin-android-extensions compiler plugin writes for layout type_bar_view (views looked up by id).
package kotlinx.android.synthetic.main.type_bar_view.view

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.lezhuan.luckykeyboard.R

val View.progress_bar: ProgressBar get() = findViewById(R.id.progress_bar)
val View.gold_coin_1: ImageView get() = findViewById(R.id.gold_coin_1)
val View.gold_coin_2: ImageView get() = findViewById(R.id.gold_coin_2)
val View.gold_coin_3: ImageView get() = findViewById(R.id.gold_coin_3)
