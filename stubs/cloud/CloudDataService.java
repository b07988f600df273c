// Stand-in for the vendor's weather data service (the data plotter's and meteogram's download;
// the real service is not part of this project). It answers a request for one data source, one
// parameter and one date with the values it holds for them, read from plain text files in the
// folder "clouddata" of the app's data folder (storage.ServiceLocator.getDataPath()):
//
//   Data source file <source>.txt, e.g. clouddata/Baltic.txt for the chart set "Baltic"
//   (UTF-8 text, one value per line, fields separated by ';'; blank lines and lines starting
//   with '#' are ignored):
//     <yyyy-MM-dd HH:mm>;<category>;<parameter>;<value>      (local time)
//   Example:
//     2025-06-01 06:00;Wind;Speed;7.5
//     2025-06-01 12:30;Air;Pressure - Observed;1013.2
//
// A source without a file, or a malformed file, answers with no values.
package cloud;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import storage.ServiceLocator;

public class CloudDataService {

    /**
     * The values of parameter (of category) from source on the day of date, as {hour of the day,
     * value} pairs in the order of their time; the hour has the minutes as its fraction.
     */
    public static List<float[]> request(Context context, String source, String category,
            String parameter, Calendar date) {
        File file = new File(new File(ServiceLocator.getInstance(context).getDataPath().getFile(),
                "clouddata"), source + ".txt");
        String day = String.format("%04d-%02d-%02d", date.get(Calendar.YEAR),
                date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
        ArrayList<float[]> values = new ArrayList<>();
        if (!file.isFile()) {
            return values;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split(";");
                String[] time = fields[0].trim().split("[ :]");
                float hour = Integer.parseInt(time[1]) + Integer.parseInt(time[2]) / 60f;
                float value = Float.parseFloat(fields[3].trim());
                if (time[0].equals(day) && fields[1].trim().equals(category)
                        && fields[2].trim().equals(parameter)) {
                    values.add(new float[] {hour, value});
                }
            }
        } catch (IOException | RuntimeException e) {
            values.clear();
        }
        Collections.sort(values, new Comparator<float[]>() {
            @Override
            public int compare(float[] a, float[] b) {
                return Float.compare(a[0], b[0]);
            }
        });
        return values;
    }
}
