/*
 * Checks JSON parsing of the app configuration and home page components, and how the home adapter
 * lays out its rows, without a server or activities. The config tests cover a full object and one
 * with optional parts left out. The component tests map component_type strings to display styles
 * and item links to series or pages. The adapter test counts rows and their view types.
 */
package com.cymelin.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelin.comics.activities.home.HomeAdapter;
import com.cymelin.comics.session.AppConfig;
import com.cymelin.comics.session.ComponentItem;
import com.cymelin.comics.session.ComponentStyle;
import com.cymelin.comics.session.PageComponent;
import com.cymelin.comics.session.Product;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @Test
    public void configReadsEveryFieldAndItsPackages() throws Exception {
        // The JSON uses single-quoted strings, which org.json accepts.
        AppConfig config = AppConfig.fromJson(new JSONObject("{'mobile_application':{'id':'app9'},"
                + "'comments_max_length':300,'push_read_tracking_on_chapter_rows_every':20,"
                + "'reload_person_every':60,'reload_timeline_items_every':120,'is_app_obsolete':true,"
                + "'registration_bonus_token_package':{'quantity':2},'purchase_bonus_token_package':{'quantity':5},"
                + "'base_page_id':'home','in_app_purchases':[{'id':'a','product_id':'t10','token_package':"
                + "{'quantity':10}},{'id':'b','product_id':'t50','token_package':{'quantity':50,'description':'Big'},"
                + "'best_deal':true,'old_token_amount':'40'}]}"));
        assertEquals("app9", config.appId);
        assertEquals(300, config.commentsMaxLength);
        assertEquals(20, config.pushReadTrackingEveryRows);
        assertEquals(60, config.reloadPersonEvery);
        assertEquals(120, config.reloadTimelineEvery);
        assertTrue(config.appObsolete);
        assertEquals(2, config.registrationBonusTokens);
        assertEquals(5, config.purchaseBonusTokens);
        assertEquals("home", config.basePageId);
        Product small = config.inAppPurchases.get(0);
        Product big = config.inAppPurchases.get(1);
        assertEquals("t10", small.productId);
        // The first product's token package has no description and reads as Token Pack. A product
        // with no token package at all reads as an empty description in the next test.
        assertEquals("Token Pack", small.description);
        assertFalse(small.bestDeal || small.hasOldTokenAmount());
        assertEquals(50, big.quantity);
        assertEquals("Big", big.description);
        // An old_token_amount given as the string 40 counts as present.
        assertTrue(big.bestDeal && big.hasOldTokenAmount());
    }

    @Test
    public void configWithoutOptionalPartsKeepsEmptyValues() throws Exception {
        // The single product has only a product_id, and every other key is absent.
        AppConfig config = AppConfig.fromJson(new JSONObject("{'in_app_purchases':[{'product_id':'t1'}]}"));
        assertEquals("", config.appId);
        assertEquals(0, config.registrationBonusTokens);
        assertEquals(0, config.purchaseBonusTokens);
        assertFalse(config.appObsolete);
        // fromJson overwrites the field defaults: an absent interval reads as 0.
        assertEquals(0, config.reloadTimelineEvery);
        assertEquals("", config.inAppPurchases.get(0).description);
        // A config without in_app_purchases yields an empty list.
        assertEquals(0, AppConfig.fromJson(new JSONObject("{}")).inAppPurchases.size());
    }

    /**
     * Builds a component of the given type with items from a raw JSON array. The id and title are
     * fixed because no test reads them.
     */
    private static PageComponent component(String type, String items) throws Exception {
        return PageComponent.fromJson(new JSONObject("{'id':'c','title':'T','component_type':'" + type
                + "','page_component_items':" + items + "}"));
    }

    @Test
    public void componentTypesPickStylesAndItemsTheirLinks() throws Exception {
        // Three known types map to their own styles; any other type, such as something_new, falls
        // back to SmallSquares.
        assertEquals(ComponentStyle.BigSquare, component("extralargesquarepager", "[]").style);
        assertEquals(ComponentStyle.SmallRectangles, component("mediumrectanglehorizontalscroller", "[]").style);
        assertEquals(ComponentStyle.MediumSquares, component("mediumsquarehorizontalscroller", "[]").style);
        assertEquals(ComponentStyle.SmallSquares, component("something_new", "[]").style);

        // There are four entries: a series link with two cover assets, a null, a page link, and a
        // link of type video.
        PageComponent section = component("x", "[{'id':'1','assets':[{'url':'u1','target':'cover'},"
                + "{'url':'u2','target':'cover'}],'links_to':{'link_id':'s1','link_type':'series'}},"
                + "null,{'id':'2','links_to':{'link_id':'p','link_type':'page'}},"
                + "{'id':'3','links_to':{'link_id':'z','link_type':'video'}}]");
        // The null entry is dropped, leaving three items, so indexes 1 and 2 are the page and
        // video items.
        assertEquals(3, section.items.size());
        ComponentItem series = section.items.get(0);
        assertTrue(series.hasSeriesLink() && !series.hasPageLink());
        // With two cover assets, the first url becomes the item image.
        assertEquals("u1", series.image.url);
        assertTrue(section.items.get(1).hasPageLink());
        assertEquals("p", section.items.get(1).pageId);
        // A link type other than series or page gives neither kind of link.
        assertFalse(section.items.get(2).hasSeriesLink() || section.items.get(2).hasPageLink());
    }

    @Test
    public void homeRowsAreTheSectionsThenTheEndRow() throws Exception {
        // There is one row of view type 0 per section, then one end row of type 1.
        HomeAdapter adapter = new HomeAdapter();
        adapter.setSections(new ArrayList<PageComponent>());
        // With no sections, only the end row remains: a count of 1 with type 1.
        assertEquals(1, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(0));
        adapter.setSections(Arrays.asList(component("a", "[]"), component("b", "[]")));
        // Two sections give 3 rows, and the last is the end row.
        assertEquals(3, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(1, adapter.getItemViewType(2));
    }
}
