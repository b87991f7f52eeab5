/*
 * Round-trips NewsArticle objects through an Android Parcel as a typed array, reads them back with
 * News.CREATOR and compares them with equals. The second test puts an article of type "podcast"
 * before an ordinary one. It expects the first slot to read as null while the second still equals
 * its original, so the reader must land exactly on the next entry after the one it does not
 * support.
 */
package tv.tok.visselkobe.soldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
        // The typed array is written as a length followed by each element. setDataPosition(0)
        // rewinds so that the read starts at that length.
        parcel.writeTypedArray(new News[]{article}, 0);
        parcel.setDataPosition(0);
        News[] read = parcel.createTypedArray(News.CREATOR);
        // Recycled only after createTypedArray has copied everything out.
        parcel.recycle();

        assertEquals(article, read[0]);
    }

    @Test
    public void anUnsupportedTypeReadsAsNullAndTheArticleAfterItStaysIntact() {
        NewsArticle podcast = new NewsArticle();
        podcast.id = "N1";
        podcast.type = "podcast";
        NewsArticle article = new NewsArticle();
        article.id = "N2";
        article.type = "article";
        article.title = "Squad named for the away match";

        Parcel parcel = Parcel.obtain();
        parcel.writeTypedArray(new News[]{podcast, article}, 0);
        parcel.setDataPosition(0);
        News[] read = parcel.createTypedArray(News.CREATOR);
        parcel.recycle();

        // The unsupported entry yields a null slot instead of an exception.
        assertNull(read[0]);
        assertEquals(article, read[1]);
    }
}
