/*
 * Shows a bottom dialog with wheel pickers for province and city, plus district in region mode,
 * filled from three bundled JSON assets. The companion's init parses the assets once into two
 * shared maps: CITY (province name to city names) and REGION (city name to region names). A
 * factory method stores a result listener and puts width, height and mode into the arguments.
 * initVariables fills the wheels starting from the first province, onItemSelected refills the
 * lower wheels when a higher one changes, and confirm reads each wheel's current position and
 * passes the names to the listener.
 */
package com.ellenia.chaomeng.module.common.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.databinding.ViewDataBinding
import com.aigestudio.wheelpicker.WheelPicker
import com.ellenia.chaomeng.R
import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.core.AbstractDialogFragment
import io.github.evnevan.android.ext.dp2px
import java.io.InputStreamReader
import kotlin.io.readText
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject

class ChoiceCityDialogFragment : AbstractDialogFragment<ViewDataBinding>(),
    WheelPicker.OnItemSelectedListener {

    companion object {
        /**
         * Keyed by province name in province.json order, so the first key is the province shown
         * first.
         */
        private val CITY = LinkedHashMap<String, MutableList<String>>()
        /**
         * A city with no entry in region.json maps to a list holding one empty string, so the
         * region wheel always has one item to read.
         */
        private val REGION = LinkedHashMap<String, MutableList<String>>()

        const val MODE_CITY = "city"
        const val MODE_REGION = "region"

        /**
         * Runs when the companion is first used, reading assets through the app-wide context on
         * the calling thread; a missing asset or a missing required key throws here.
         */
        init {
            val cityReader = InputStreamReader(Fast4Android.CONTEXT.assets.open("city.json"))
            val cityJson = cityReader.readText()
            cityReader.close()
            val provinceReader = InputStreamReader(Fast4Android.CONTEXT.assets.open("province.json"))
            val provinceJson = provinceReader.readText()
            provinceReader.close()
            val regionReader = InputStreamReader(Fast4Android.CONTEXT.assets.open("region.json"))
            val regionJson = regionReader.readText()
            regionReader.close()
            val cityJsonArray = JSONArray(provinceJson)
            val cityJsonObj = JSONObject(cityJson)
            val regionJsonObj = JSONObject(regionJson)
            val provinceArray = mutableListOf<String>()
            // 省
            for (i in 0 until cityJsonArray.length()) {
                val obj = cityJsonArray.getJSONObject(i)
                val name = obj.getString("name")
                val id = obj.getString("id")
                // Province ids are kept only to look up each province's cities in city.json, in
                // order, while names become the CITY keys.
                provinceArray.add(id)
                CITY[name] = mutableListOf()
            }
            // 市
            for (provinceId in provinceArray) {
                // getJSONArray throws if city.json has no entry for this province id.
                val cityArray = cityJsonObj.getJSONArray(provinceId)
                for (i in 0 until cityArray.length()) {
                    val cityObj = cityArray.getJSONObject(i)
                    val cityName = cityObj.getString("name")
                    val provinceName = cityObj.getString("province")
                    val cityId = cityObj.getString("id")

                    // The city is filed under the name in its own "province" field; if that name
                    // is not a CITY key, the safe call drops the city.
                    CITY[provinceName]?.add(cityName)

                    // 没有区
                    val regionArray = regionJsonObj.optJSONArray(cityId)
                    if (regionArray != null) {
                        for (j in 0 until regionArray.length()) {
                            val regionObj = regionArray.getJSONObject(j)
                            val regionName = regionObj.getString("name")

                            if (REGION[cityName] == null) {
                                REGION[cityName] = mutableListOf()
                            }
                            REGION[cityName]?.add(regionName)
                        }
                    } else {
                        // Example: a city with no regions gets [""], so the region wheel shows one
                        // blank item and confirm still reads index 0.
                        REGION[cityName] = mutableListOf("")
                    }
                }
            }
        }

        /**
         * 仅仅选择省市
         */
        @JvmStatic
        fun newInstance(
            onCityChoiceListener: (province: String, city: String) -> Unit,
            width: Int = -1,
            height: Int = dp2px(300)
        ): ChoiceCityDialogFragment {
            // Only the two-argument listener is set, so confirm reports province and city.
            return ChoiceCityDialogFragment().apply {
                this.onCityChoiceListener = onCityChoiceListener
                this.arguments = Bundle().apply {
                    this.putInt("width", width)
                    this.putInt("height", height)
                    this.putString("mode", MODE_CITY)
                }
            }
        }

        /**
         * 选择省市区
         */
        @JvmStatic
        fun newInstance(
            onRegionChoiceListener: (province: String, city: String, region: String) -> Unit,
            width: Int = -1,
            height: Int = dp2px(300)
        ): ChoiceCityDialogFragment {
            // Mode region makes initVariables show the region wheel and link it to city changes.
            return ChoiceCityDialogFragment().apply {
                this.onRegionChoiceListener = onRegionChoiceListener
                this.arguments = Bundle().apply {
                    this.putInt("width", width)
                    this.putInt("height", height)
                    this.putString("mode", MODE_REGION)
                }
            }
        }
    }

    private var onCityChoiceListener: ((province: String, city: String) -> Unit)? = null

    private var onRegionChoiceListener: ((province: String, city: String, region: String) -> Unit)? =
        null

    private lateinit var pickerProvince: WheelPicker

    private lateinit var pickerCity: WheelPicker

    private lateinit var pickerRegion: WheelPicker

    override fun getResId(): Int = R.layout.dialog_fragment_choice_city

    override fun initVariables(container: View) {
        pickerProvince = findViewById(R.id.pickerProvince)
        pickerCity = findViewById(R.id.pickerCity)
        pickerRegion = findViewById(R.id.pickerRegion)

        // The region wheel gets this listener only in region mode.
        pickerProvince.onItemSelectedListener = this
        pickerCity.onItemSelectedListener = this

        pickerProvince.data = CITY.keys.toList()
        // The first province's cities seed the city wheel; first() throws if CITY is empty.
        // Example: if they are [A, B], the region wheel starts on REGION[A].
        val cities = CITY.values.first()
        pickerCity.data = cities

        // Missing mode falls back to province and city only.
        val mode = arguments?.getString("mode") ?: MODE_CITY
        when (mode) {
            MODE_CITY -> {
                pickerRegion.visibility = View.GONE
            }
            MODE_REGION -> {
                pickerRegion.visibility = View.VISIBLE
                pickerRegion.onItemSelectedListener = this
                pickerRegion.data = REGION[cities.first()]
            }
        }

        findViewById<View>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            val province = pickerProvince.data[pickerProvince.currentItemPosition]
            val city = pickerCity.data[pickerCity.currentItemPosition]
            val region = pickerRegion.data[pickerRegion.currentItemPosition]

            // Each factory sets just one listener, so only one of these two calls runs.
            onCityChoiceListener?.invoke(province as String, city as String)
            onRegionChoiceListener?.invoke(province as String, city as String, region as String)
            dismiss()
        }
    }

    /**
     * A province change replaces the city list and points the region wheel at the first city's
     * regions; a city change re-points only the region wheel; a region change does nothing.
     */
    override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
        when (picker.id) {
            R.id.pickerProvince -> {
                val cities = CITY[data]
                pickerCity.data = cities

                val region = cities?.firstOrNull()
                // This skips the region lookup when the chosen province has no cities.
                if (!region.isNullOrEmpty()) {
                    pickerRegion.data = REGION[region]
                }
            }
            R.id.pickerCity -> {
                pickerRegion.data = REGION[data]
            }
        }
    }

    override fun gravity(): Int = Gravity.BOTTOM

    /**
     * Sizes come from the factory's arguments, so the fragment must be built through newInstance;
     * width defaults to -1 and height to 300 dp in pixels.
     */
    override fun setWidthAndHeight(): Array<Int> = arrayOf(
        arguments!!.getInt("width"),
        arguments!!.getInt("height")
    )
}
