package tv.tok.visselkobe.soldanor;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** News as a NewsListener receives it from another process: through News.CREATOR. */
@RunWith(RobolectricTestRunner.class)
public class NewsParcelTest {

    @Test
    public void articleCrossesAParcelWithItsIdTypeAndTime() {
        NewsArticle article = new NewsArticle();
        article.id = "N1";
        article.type = "youtube";
        article.datetime = new Date(1_765_000_000_000L);
        article.title = "Training highlights";

        Parcel parcel = Parcel.obtain();
        parcel.writeTypedArray(new News[]{article}, 0);
        parcel.setDataPosition(0);
        News[] read = parcel.createTypedArray(News.CREATOR);
        parcel.recycle();

        assertEquals(article, read[0]);
    }
}
