/*
 * Each public method opens a GET stream through MediaFileUtil, reads it with one kXML pull parser,
 * and copies element text into a newly built result object, which it returns. Most methods check
 * the first element for an error element and, if found, let parseError fill a Callback that is
 * stored in the result in place of the normal fields. loadCatalog instead looks for that error
 * element among the children of its group root. Parsing walks a root's children with nextTag until
 * the root's end tag, then requires the end of the document, so trailing content fails the call.
 * Failures are printed and rethrown as a plain Exception with a fixed message; getServiceInfo
 * returns its result instead of throwing.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

// Fetches the service's XML responses and maps them onto data objects.
// Parser event types used below: 1 = end of document, 2 = start tag, 3 = end tag.
public class ServiceApi {
    /**
     * Private constructor: the class has no instance state and is used only through its static
     * methods.
     */
    private ServiceApi() {}

    /**
     * Reads a group document. The catalogname and foreurl children set the group's name and
     * foreUrl, and each item inside a catalog child becomes a CatalogItem in entries. Other
     * children are skipped by reading their text, so they must hold only text. An error child
     * returns the group at once, with the fields read so far and its error set. The finally block
     * still closes the stream on that early return.
     */
    public static ItemGroup loadCatalog(final String url) throws Exception {
        ItemGroup itemgroup = null;
        InputStream is = null;
        // Set before the fetch, so it holds this URL even when the request or the parse fails.
        ListScreen.currentFileName = url;
        try {
            is = MediaFileUtil.openMediaStream(url, "GET", (String)null, true);
            itemgroup = new ItemGroup();
            // entries is filled in place through this alias, so the returned group holds every
            // parsed item.
            final Hashtable items = itemgroup.entries;
            final KXmlParser parser = new KXmlParser();
            parser.setInput(is, (String)null);
            // Moves to the root start tag, skipping leading whitespace; require then throws unless
            // that root is group.
            parser.nextTag();
            parser.require(2, (String)null, "group");
            // Each child is consumed fully within one iteration, so nextTag returns an end tag
            // only when it reaches the group's own end tag.
            while (parser.nextTag() != 3) {
                final String name = parser.getName();
                // Names are compared after toLowerCase, so Error or ERROR match as well.
                if (name != null && name.toLowerCase().equals("error")) {
                    itemgroup.error = parseError(parser);
                    return itemgroup;
                }
                if (name != null && name.toLowerCase().equals("catalogname")) {
                    parser.require(2, (String)null, name);
                    itemgroup.name = parser.nextText();
                    parser.require(3, (String)null, name);
                }
                else if (name != null && name.toLowerCase().equals("foreurl")) {
                    parser.require(2, (String)null, name);
                    itemgroup.foreUrl = parser.nextText();
                    parser.require(3, (String)null, name);
                }
                else {
                    // Unrecognised children are skipped with nextText, which leaves the parser on
                    // their end tag. A child with nested elements makes nextText throw, and that
                    // fails the whole load.
                    if (name == null || !name.toLowerCase().equals("catalog")) {
                        parser.nextText();
                        continue;
                    }
                    parser.require(2, (String)null, "catalog");
                    // The key counter restarts at 1 for each catalog element, so items from a
                    // later catalog replace earlier entries under the same key. With three items
                    // in one catalog, the keys are "1", "2" and "3".
                    int key = 1;
                    while (parser.nextTag() != 3) {
                    	// Every child of catalog must be an item element, otherwise require
                    	// throws.
                    	parser.require(2, (String)null, "item");
                    	
                        final CatalogItem item = new CatalogItem();
                        // Attributes can be read only while the parser sits on the item start tag,
                        // so they are taken before nextText moves it on. A missing attribute
                        // yields null.
                        item.name = parser.getAttributeValue((String)null, "title");
                        item.catalogType = parser.getAttributeValue((String)null, "catalogtype");
                        item.url = parser.getAttributeValue((String)null, "url");
                    	// Consumes any text inside the item and stops on its end tag, which the
                    	// next line checks.
                    	parser.nextText();
                    	parser.require(3, (String)null, "item");
                        if (item != null) {
                            // Keys are strings, so lookups use String.valueOf of the item's
                            // position.
                            items.put(String.valueOf(key), item);
                        }
                        key++;
                    	
                    }
                }
            }
            // After the loop the parser sits on the group end tag; next must then reach the end of
            // the document, or require throws.
            parser.require(3, (String)null, "group");
            parser.next();
            parser.require(1, (String)null, (String)null);
        }
        catch (Exception e) {
            e.printStackTrace();
            // The new message is the cause's text followed by a fixed suffix. The original
            // exception is not chained and survives only in the printed stack trace.
            throw new Exception(e.toString() + "\u83b7\u53d6\u7f51\u7edc\u6570\u636e\u5f02\u5e38");
        }
        finally {
            // close is called directly here, so a failure to close escapes from loadCatalog,
            // unlike the closeStream helper used by the other methods.
            if (is != null) {
                is.close();
            }
        }
        return itemgroup;
    }
    
    /**
     * Reads a service document into a ServiceInfo through parseServiceInfo and never throws. A
     * missing network or a parse failure is reported only through the returned object.
     */
    public static ServiceInfo getServiceInfo(final String url) {
        ServiceInfo info = new ServiceInfo();
        InputStream is = null;
        try {
            is = MediaFileUtil.openMediaStream(url, "GET", (String)null);
            // A null stream is taken as no network: the result gets error code "-1" and a fixed
            // message, and no parsing is done.
            if (is == null) {
                info.error = new Callback();
                info.error.code = "-1";
                info.error.info = "\u76ee\u524d\u68c0\u6d4b\u5230\u60a8\u7684\u624b\u673a\u7f51\u7edc\u5f02\u5e38\uff0c\u53ea\u80fd\u4f7f\u7528\u79bb\u7ebf\u64ad\u653e\u529f\u80fd\u3002";
                return info;
            }
            final KXmlParser parser = new KXmlParser();
            parser.setInput(is, (String)null);
            // Unlike loadCatalog, the error element is checked here at the root, before service is
            // required.
            parser.nextTag();
            final String name = parser.getName();
            if (name != null && name.toLowerCase().equals("error")) {
                info.error = parseError(parser);
                return info;
            }
            parser.require(2, (String)null, "service");
            // parseServiceInfo builds a new object that replaces the one created above, and it
            // stops on the service end tag that the next line checks.
            info = parseServiceInfo(parser);
            parser.require(3, (String)null, "service");
            parser.next();
            parser.require(1, (String)null, (String)null);
            return info;
        }
        catch (Exception e) {
            e.printStackTrace();
            // The "-1" error is set only when the failure came before the stream opened. A later
            // failure returns info without an error: the empty initial object if parsing failed
            // inside parseServiceInfo, or the parsed one if a later check failed.
            if (is == null) {
                info.error = new Callback();
                info.error.code = "-1";
                info.error.info = "\u76ee\u524d\u68c0\u6d4b\u5230\u60a8\u7684\u624b\u673a\u7f51\u7edc\u5f02\u5e38\uff0c\u53ea\u80fd\u4f7f\u7528\u79bb\u7ebf\u64ad\u653e\u529f\u80fd\u3002";
            }
            return info;
        }
        finally {
            closeStream(is);
        }
    }
    
    /**
     * Builds the request URL from a fixed base plus a type query parameter taken from s without
     * encoding, so s must already be valid inside a query string. Only the des text is kept, as
     * label; an error response's Callback is stored in content.
     */
    public static LabeledBlob getInfo(String s) throws Exception {
        final StringBuffer buffer = new StringBuffer();
        buffer.append("http://203.0.113.29/rdp/v5.0/info.aspx");
        buffer.append("?type=").append(s);
        s = buffer.toString();
        final LabeledBlob labeledBlob = new LabeledBlob();
        InputStream inputStream = null;
        try {
            inputStream = MediaFileUtil.openMediaStream(s, "GET", (String)null);
            final KXmlParser xmlReader = new KXmlParser();
            // Forces UTF-8 instead of the encoding detection that the null argument in loadCatalog
            // leaves to the parser.
            xmlReader.setInput(inputStream, "UTF-8");
            xmlReader.nextTag();
            final String name = xmlReader.getName();
            if (name != null && name.toLowerCase().equals("error")) {
                labeledBlob.content = parseError(xmlReader);
                return labeledBlob;
            }
            xmlReader.require(2, (String)null, "info");
            while (xmlReader.nextTag() != 3) {
                final String tag = xmlReader.getName();
                // tag needs no null check: nextTag stopped on a start tag here, so getName returns
                // its name.
                if (tag.toLowerCase().equals("des")) {
                    xmlReader.require(2, (String)null, tag);
                    labeledBlob.label = xmlReader.nextText();
                    xmlReader.require(3, (String)null, tag);
                }
                else {
                    // Other children are read and discarded. Unlike the skips in loadCatalog, both
                    // their start and end tags are checked.
                    xmlReader.require(2, (String)null, tag);
                    xmlReader.nextText();
                    xmlReader.require(3, (String)null, tag);
                }
            }
            xmlReader.require(3, (String)null, "info");
            xmlReader.next();
            xmlReader.require(1, (String)null, (String)null);
            return labeledBlob;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex.toString() + "\u83b7\u53d6\u7f51\u7edc\u6570\u636e\u5f02\u5e38");
        }
        finally {
            closeStream(inputStream);
        }
    }
    
    /**
     * Reads a toneinfo document. The des text goes to name and the prompt text goes to url; an
     * error response's Callback is stored in channel.
     */
    public static SubscribeInfo getToneInfo(String s) throws Exception {
        final SubscribeInfo subscribeInfo = new SubscribeInfo();
        InputStream inputStream = null;
        try {
            inputStream = MediaFileUtil.openMediaStream(s, "GET", (String)null);
            final KXmlParser xmlReader = new KXmlParser();
            xmlReader.setInput(inputStream, "UTF-8");
            xmlReader.nextTag();
            final String name = xmlReader.getName();
            if (name != null && name.toLowerCase().equals("error")) {
                subscribeInfo.channel = parseError(xmlReader);
                return subscribeInfo;
            }
            // After the error check, the root must be toneinfo, or require throws and the call
            // fails with the wrapped exception.
            xmlReader.require(2, (String)null, "toneinfo");
            while (xmlReader.nextTag() != 3) {
                final String tag = xmlReader.getName();
                if (tag.toLowerCase().equals("des")) {
                    xmlReader.require(2, (String)null, tag);
                    subscribeInfo.name = xmlReader.nextText();
                    xmlReader.require(3, (String)null, tag);
                }
                else if (tag.toLowerCase().equals("prompt")) {
                    xmlReader.require(2, (String)null, tag);
                    subscribeInfo.url = xmlReader.nextText();
                    xmlReader.require(3, (String)null, tag);
                }
                else {
                    xmlReader.require(2, (String)null, tag);
                    xmlReader.nextText();
                    xmlReader.require(3, (String)null, tag);
                }
            }
            xmlReader.require(3, (String)null, "toneinfo");
            xmlReader.next();
            xmlReader.require(1, (String)null, (String)null);
            return subscribeInfo;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex.toString() + "\u83b7\u53d6\u7f51\u7edc\u6570\u636e\u5f02\u5e38");
        }
        finally {
            closeStream(inputStream);
        }
    }
    
    /**
     * Fetches one page of a content listing by appending pageno and itemcount parameters to url.
     * The first is joined with &, so url must already contain a query string. foreurl, pagecount
     * and grouptopic fill infoText, pageCount and title, and each item becomes a TopicItem in
     * items.
     */
    public static ContentPage loadContentPage(String url, final int pageNo, final int itemCount) throws Exception {
        final ContentPage contentPage = new ContentPage();
        InputStream inputStream = null;
        try {
            url = url + "&pageno=" + String.valueOf(pageNo) + "&itemcount=" + String.valueOf(itemCount);
            // Stores the full paged URL, so it changes with every page requested.
            TrackListScreen.cachePath=url;
            inputStream = MediaFileUtil.openMediaStream(url, "GET", (String)null, true);
            final KXmlParser xmlReader = new KXmlParser();
            xmlReader.setInput(inputStream, "UTF-8");
            xmlReader.nextTag();
            final String name = xmlReader.getName();
            if (name != null && name.toLowerCase().equals("error")) {
                contentPage.error = parseError(xmlReader);
                return contentPage;
            }
            xmlReader.require(2, (String)null, "content");
            // items are numbered across pages, starting at 1
            int index = (pageNo - 1) * itemCount + 1;
            while (xmlReader.nextTag() != 3) {
                final String tag = xmlReader.getName();
                if (tag.toLowerCase().equals("foreurl")) {
                    xmlReader.require(2, (String)null, "foreurl");
                    contentPage.infoText = xmlReader.nextText();
                    xmlReader.require(3, (String)null, "foreurl");
                }
                else if (tag.toLowerCase().equals("pagecount")) {
                    xmlReader.require(2, (String)null, "pagecount");
                    final String pageCountText = xmlReader.nextText();
                    // An empty or blank pagecount leaves pageCount unchanged. Integer.parseInt
                    // receives the untrimmed text, so a non-numeric value, or a number with
                    // surrounding spaces, throws and fails the load.
                    if (pageCountText != null && !pageCountText.trim().equals("")) {
                        contentPage.pageCount = Integer.parseInt(pageCountText.toString());
                    }
                    xmlReader.require(3, (String)null, "pagecount");
                }
                else if (tag.toLowerCase().equals("grouptopic")) {
                    xmlReader.require(2, (String)null, "grouptopic");
                    contentPage.title = xmlReader.nextText();
                    xmlReader.require(3, (String)null, "grouptopic");
                }
                else if (tag.toLowerCase().equals("item")) {
                    xmlReader.require(2, (String)null, "item");
                    // index++ passes the current value and then advances it, so items are numbered
                    // in document order. parseTopicItem returns with the parser on the item end
                    // tag.
                    parseTopicItem(xmlReader, contentPage.items, index++);
                    xmlReader.require(3, (String)null, "item");
                }
                else {
                    xmlReader.require(2, (String)null, tag);
                    xmlReader.nextText();
                    xmlReader.require(3, (String)null, tag);
                }
            }
            xmlReader.require(3, (String)null, "content");
            xmlReader.next();
            xmlReader.require(1, (String)null, (String)null);
            return contentPage;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex.toString() + "\u83b7\u53d6\u7f51\u7edc\u6570\u636e\u5f02\u5e38");
        }
        finally {
            closeStream(inputStream);
        }
    }
    
    /**
     * Reads a toneset document. The isuser text goes to title, messagecode to artist and
     * messageinfo to url; an error response's Callback is stored in owner.
     */
    public static SongInfo getToneSet(String s) throws Exception {
        final SongInfo songInfo = new SongInfo();
        InputStream inputStream = null;
        try {
            inputStream = MediaFileUtil.openMediaStream(s, "GET", (String)null);
            final KXmlParser xmlReader = new KXmlParser();
            xmlReader.setInput(inputStream, "UTF-8");
            xmlReader.nextTag();
            final String name = xmlReader.getName();
            if (name != null && name.toLowerCase().equals("error")) {
                songInfo.owner = parseError(xmlReader);
                return songInfo;
            }
            xmlReader.require(2, (String)null, "toneset");
            // Children are matched case-insensitively and read one at a time; each branch leaves
            // the parser on that child's end tag before the next nextTag.
            while (xmlReader.nextTag() != 3) {
                final String tag = xmlReader.getName();
                if (tag.toLowerCase().equals("isuser")) {
                    xmlReader.require(2, (String)null, tag);
                    songInfo.title = xmlReader.nextText();
                    xmlReader.require(3, (String)null, tag);
                }
                else if (tag.toLowerCase().equals("messagecode")) {
                    xmlReader.require(2, (String)null, tag);
                    songInfo.artist = xmlReader.nextText();
                    xmlReader.require(3, (String)null, tag);
                }
                else if (tag.toLowerCase().equals("messageinfo")) {
                    xmlReader.require(2, (String)null, tag);
                    songInfo.url = xmlReader.nextText();
                    xmlReader.require(3, (String)null, tag);
                }
                else {
                    xmlReader.require(2, (String)null, tag);
                    xmlReader.nextText();
                    xmlReader.require(3, (String)null, tag);
                }
            }
            xmlReader.require(3, (String)null, "toneset");
            xmlReader.next();
            xmlReader.require(1, (String)null, (String)null);
            return songInfo;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex.toString() + "\u83b7\u53d6\u7f51\u7edc\u6570\u636e\u5f02\u5e38");
        }
        finally {
            closeStream(inputStream);
        }
    }
    
    /**
     * Reads a subscribe document. The messagecode text goes to name and messageinfo to value; an
     * error response's Callback is stored in handler.
     */
    public static ResultData getSubscribeResult(String url) throws Exception {
        final ResultData resultData = new ResultData();
        InputStream inputStream = null;
        try {
            inputStream = MediaFileUtil.openMediaStream(url, "GET", (String)null);
            final KXmlParser xmlReader = new KXmlParser();
            xmlReader.setInput(inputStream, "UTF-8");
            xmlReader.nextTag();
            final String name = xmlReader.getName();
            if (name != null && name.toLowerCase().equals("error")) {
                resultData.handler = parseError(xmlReader);
                return resultData;
            }
            xmlReader.require(2, (String)null, "subscribe");
            while (xmlReader.nextTag() != 3) {
                final String tag = xmlReader.getName();
                if (tag.toLowerCase().equals("messagecode")) {
                    xmlReader.require(2, (String)null, tag);
                    resultData.name = xmlReader.nextText();
                    xmlReader.require(3, (String)null, tag);
                }
                else {
                    // Other children are skipped with nextText alone, with no tag checks, so they
                    // must hold only text.
                    if (!tag.toLowerCase().equals("messageinfo")) {
                        xmlReader.nextText();
                        continue;
                    }
                    xmlReader.require(2, (String)null, tag);
                    resultData.value = xmlReader.nextText();
                    xmlReader.require(3, (String)null, tag);
                }
            }
            // Reaching here means the loop saw the subscribe end tag; the document must then end.
            xmlReader.require(3, (String)null, "subscribe");
            xmlReader.next();
            xmlReader.require(1, (String)null, (String)null);
            return resultData;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex.toString() + "\u83b7\u53d6\u7f51\u7edc\u6570\u636e\u5f02\u5e38");
        }
        finally {
            closeStream(inputStream);
        }
    }
    
    /**
     * Called with the parser on an item start tag. It reads each child's text into a new TopicItem
     * and returns on the item end tag. The item is stored under n in string form and replaces any
     * existing entry with that key. Children that contain elements make nextText throw.
     */
    private static void parseTopicItem(final KXmlParser xmlParser, final Hashtable hashTable, int n) throws IOException, XmlPullParserException {
        final TopicItem item = new TopicItem();
        while (xmlParser.nextTag() != 3) {
            // A null name in require matches any start tag, so only the event type is checked at
            // this point.
            xmlParser.require(2, (String)null, (String)null);
            final String name = xmlParser.getName();
            // The text is read before the name is matched, so unknown children are consumed as
            // well and the loop stays in step.
            final String elementText = xmlParser.nextText();
            if (name != null && name.toLowerCase().equals("topic")) {
                item.title = elementText;
            }
            else if (name != null && name.toLowerCase().equals("link")) {
                item.url = elementText;
            }
            else if (name != null && name.toLowerCase().equals("attachtypeid")) {
                item.type = elementText;
            }
            else if (name != null && name.toLowerCase().equals("groupcode")) {
                item.groupCode = elementText;
            }
            // Confirms that nextText stopped on this child's own end tag.
            xmlParser.require(3, (String)null, name);
        }
        // The item is stored even if no child matched, in which case all of its fields keep their
        // defaults.
        hashTable.put(String.valueOf(n), item);
    }
    
    /**
     * Uses the same child-by-child pattern as parseTopicItem to fill ServiceInfo's string fields
     * by element name. It returns on the service end tag.
     */
    private static ServiceInfo parseServiceInfo(final KXmlParser xmlParser) throws IOException, XmlPullParserException {
        final ServiceInfo serviceInfo = new ServiceInfo();
        while (xmlParser.nextTag() != 3) {
            xmlParser.require(2, (String)null, (String)null);
            final String name = xmlParser.getName();
            final String elementText = xmlParser.nextText();
            // This outer test excludes description, so its text is dropped just like an unknown
            // element's.
            if (name == null || !name.toLowerCase().equals("description")) {
                if (name != null && name.toLowerCase().equals("mdn")) {
                    serviceInfo.mdn = elementText;
                }
                else if (name != null && name.toLowerCase().equals("packagesize")) {
                    serviceInfo.packageSize = elementText;
                }
                else if (name != null && name.toLowerCase().equals("itemcount")) {
                    serviceInfo.itemCount = elementText;
                }
                else if (name != null && name.toLowerCase().equals("needupdate")) {
                    serviceInfo.needUpdate = elementText;
                }
                else if (name != null && name.toLowerCase().equals("updateinfo")) {
                    serviceInfo.updateInfo = elementText;
                }
                else if (name != null && name.toLowerCase().equals("updateurl")) {
                    serviceInfo.updateUrl = elementText;
                }
                else if (name != null && name.toLowerCase().equals("updateversion")) {
                    serviceInfo.updateVersion = elementText;
                }
                else if (name != null && name.toLowerCase().equals("searchinfo")) {
                    serviceInfo.searchInfo = elementText;
                }
                else if (name != null && name.toLowerCase().equals("order")) {
                    serviceInfo.order = elementText;
                }
                else if (name != null && name.toLowerCase().equals("orderinfo")) {
                    serviceInfo.orderInfo = elementText;
                }
                else if (name != null && name.toLowerCase().equals("buffersize")) {
                    // Only a non-empty buffersize replaces the field, so an empty element keeps
                    // the field's existing value.
                    if (elementText != null && elementText.length() != 0) {
                        serviceInfo.bufferSize = elementText;
                    }
                }
                else if (name != null && name.toLowerCase().equals("scrollinfo")) {
                    serviceInfo.scrollInfo = elementText;
                }
                else if (name != null && name.toLowerCase().equals("bodyinfo")) {
                    serviceInfo.bodyInfo = elementText;
                }
                else if (name != null && name.toLowerCase().equals("welcomeinfo")) {
                    serviceInfo.welcomeInfo = elementText;
                }
                else if (name != null && name.toLowerCase().equals("devicecontrol")) {
                    serviceInfo.deviceControl = elementText;
                }
                else if (name != null && name.toLowerCase().equals("member")) {
                    serviceInfo.member = elementText;
                }
                else if (name != null && name.toLowerCase().equals("port")) {
                    serviceInfo.port = elementText;
                }
                else if (name != null && name.toLowerCase().equals("sendinfo")) {
                    serviceInfo.sendInfo = elementText;
                }
                else if (name != null && name.toLowerCase().equals("drm")) {
                    serviceInfo.drm = elementText;
                }
            }
            // Every child, matched or not, must end right after its text.
            xmlParser.require(3, (String)null, name);
        }
        return serviceInfo;
    }
    
    /**
     * Called on an error start tag. It reads validerrorcode into code and validerrorinfo into
     * info, ignores other children, and returns on the error end tag. Callers return right after,
     * so the rest of the document is never read or checked.
     */
    private static Callback parseError(final KXmlParser xmlParser) throws IOException, XmlPullParserException {
        final Callback callback = new Callback();
        while (xmlParser.nextTag() != 3) {
            xmlParser.require(2, (String)null, (String)null);
            final String name = xmlParser.getName();
            final String elementText = xmlParser.nextText();
            if (name != null && name.toLowerCase().equals("validerrorcode")) {
                callback.code = elementText;
            }
            else if (name != null && name.toLowerCase().equals("validerrorinfo")) {
                callback.info = elementText;
            }
            xmlParser.require(3, (String)null, name);
        }
        return callback;
    }
    
    /**
     * Reads the children of a content document into MediaInfo fields by name. Unlike most methods,
     * the root name is not required at the start; it is checked as content only at its end tag,
     * after all children are read.
     */
    public static MediaInfo getDetailInfo(final String url) throws Exception {
        final MediaInfo download = new MediaInfo();
        InputStream inputStream = null;
        try {
            inputStream = MediaFileUtil.openMediaStream(url, "GET", (String)null);
            final KXmlParser parser = new KXmlParser();
            parser.setInput(inputStream, (String)null);
            parser.nextTag();
            final String name = parser.getName();
            if (name != null && name.toLowerCase().equals("error")) {
                download.error = parseError(parser);
                return download;
            }
            // Each child must hold only text. nextText reads it and moves to the end tag that the
            // last line of the loop checks.
            while (parser.nextTag() != 3) {
                final String name2 = parser.getName();
                final String text = parser.nextText();
                if (name2 != null && name2.toLowerCase().equals("groupcode")) {
                    download.groupCode = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("member")) {
                    download.member = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("topic")) {
                    download.title = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("dcost")) {
                    download.cost = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("d1prompt")) {
                    download.highQualityNotice = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("d2prompt")) {
                    download.lowQualityNotice = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("filename")) {
                    download.fileName = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("discount")) {
                    download.discountInfo = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("des")) {
                    download.introduction = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("d2size")) {
                    download.lowQualitySize = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("psize")) {
                    download.listenSize = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("d1size")) {
                    download.highQualitySize = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("d2url")) {
                    download.lowQualityUrl = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("purl")) {
                    download.listenUrl = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("d1url")) {
                    download.highQualityUrl = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("attachtypeid")) {
                    download.contentType = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("contentid")) {
                    download.contentId = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("attachid")) {
                    download.attachId = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("pretopic")) {
                    download.preTopic = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("preinfo")) {
                    download.preInfo = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("nexttopic")) {
                    download.nextTopic = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("nextinfo")) {
                    download.nextInfo = text;
                }
                else if (name2 != null && name2.toLowerCase().equals("control")) {
                    download.rightsFlags = text;
                }
                parser.require(3, (String)null, name2);
            }
            // A root with another name passes the loop and fails here, after every field has been
            // filled, so the call still throws.
            parser.require(3, (String)null, "content");
            parser.next();
            parser.require(1, (String)null, (String)null);
            return download;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex.toString() + "\u83b7\u53d6\u7f51\u7edc\u6570\u636e\u5f02\u5e38");
        }
        finally {
            closeStream(inputStream);
        }
    }
    
    /**
     * Closes a possibly null stream and only prints a failure to close. Because of this, the
     * callers' finally blocks cannot throw from here or replace an exception already being thrown.
     */
    public static void closeStream(final InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Reads a sub document. The result text goes to code and the description text goes to message.
     * As in getDetailInfo, the root name is checked only at its end tag.
     */
    public static SubResult getResult(String url) throws Exception {
        final SubResult subResult = new SubResult();
        InputStream inputStream = null;
        try {
            inputStream = MediaFileUtil.openMediaStream(url, "GET", (String)null);
            final KXmlParser xmlReader = new KXmlParser();
            xmlReader.setInput(inputStream, (String)null);
            xmlReader.nextTag();
            final String name = xmlReader.getName();
            if (name != null && name.toLowerCase().equals("error")) {
                subResult.error = parseError(xmlReader);
                return subResult;
            }
            // Unknown children are consumed by nextText and checked for their end tag like known
            // ones.
            while (xmlReader.nextTag() != 3) {
                final String tag = xmlReader.getName();
                final String text = xmlReader.nextText();
                if (tag != null && tag.toLowerCase().equals("result")) {
                    subResult.code = text;
                }
                else if (tag != null && tag.toLowerCase().equals("description")) {
                    subResult.message = text;
                }
                xmlReader.require(3, (String)null, tag);
            }
            xmlReader.require(3, (String)null, "sub");
            xmlReader.next();
            xmlReader.require(1, (String)null, (String)null);
            return subResult;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Unlike the other methods, the cause's text is left out; only the fixed message is
            // kept.
            throw new Exception("\u83b7\u53d6\u7f51\u7edc\u6570\u636e\u5f02\u5e38");
        }
        finally {
            closeStream(inputStream);
        }
    }
}
