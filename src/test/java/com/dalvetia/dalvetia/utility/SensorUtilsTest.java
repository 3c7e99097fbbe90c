package com.dalvetia.dalvetia.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalvetia.api.SensorColor;
import com.dalvetia.api.SensorProperties;
import com.dalvetia.dalvetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The sensor tiles and properties the home and sensor screens read from R.xml.sensor and R.raw.sensor. */
@RunWith(RobolectricTestRunner.class)
public class SensorUtilsTest {

	@Test
	public void tilesAndPropertiesComeFromTheBundledResources() {
		Context context = RuntimeEnvironment.getApplication();
		XMLResParser.Item[] items = SensorUtils.getSensorItems(context);
		assertEquals(8, items.length);
		XMLResParser.Item pm = items[4];
		assertEquals(5, pm.getSensor_id());
		assertEquals("PM2.5", pm.getSensor_name());
		assertEquals(R.drawable.rb_pm, pm.getIcon());
		assertEquals(R.drawable.rb_pm_off_line, pm.getOffline());
		assertEquals(R.drawable.rb_pm_no_exit, pm.getNoexist());
		assertEquals(75f, pm.getMax(), 0f);

		SensorProperties hcho = SensorUtils.getSensorProperties(context, 7);
		assertEquals("mg/m³", hcho.unit);
		assertEquals(2, hcho.getLen());
		List<SensorColor> colors = hcho.getArrayData(SensorColor.class);
		assertEquals("超标", colors.get(1).leveltitle);
		assertEquals(9, SensorUtils.getSensorProperties(context).size());
	}
}
