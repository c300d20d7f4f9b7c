// Part of the replacement backend (see BackendServer): news: lists by source, category,
// keyword, text and symbol with paging, the freshest and promoted lists, article details, likes kept per reader,
// and plain generated PNGs for the article images. The articles are data/news.csv.
package com.sollaro.stubs.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves news from the articles of news.csv, read when the area registers and sorted newest first,
 * each article's time being its minutesAgo counted back from when the area was built. List
 * requests pick articles through select predicates, with language defaulting to "2", then cut them
 * into pages of ten or a requested count. Likes are held in memory per article id as a set of
 * owner keys, and the count adds the article's stored likes. Images are PNGs coloured from a hash
 * of their id or path; every image path named in an article body gets its own handler at
 * registration.
 */
public class NewsArea implements BackendServer.Area {

    static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final List<Map<String, String>> articles = new ArrayList<>();
    /** article id -> the owners (Store.owner) who like it */
    private final Map<String, Set<String>> likes = new ConcurrentHashMap<>();
    private final LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC).withNano(0);

    @Override
    public void register(BackendServer server) {
        try {
            articles.addAll(server.store.readTable("news.csv"));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        articles.sort(Comparator.comparing(this::dateTime).reversed());
        MarketData market = server.store.market;

        // Own news by source, categories, conflict keywords, a keyword, a text search
        server.handle("/srv/news", request -> page(filter(request), request.param("page")));
        // The articles that were sent as notifications, latest notification first
        server.handle("/srv/news/freshest", request -> {
            List<Map<String, String>> notified = select(a -> !a.get("notified").isEmpty() && !promoted(a)
                    && a.get("language").equals(language(request)));
            notified.sort(Comparator.comparing((Map<String, String> a) -> minutes(a, "notified")));
            return page(notified, request.param("page"));
        });
        // The partner articles
        server.handle("/srv/news/promoted", request -> page(select(a -> promoted(a) && after(a, request.param("dateFrom"))), "1"));
        // The articles naming the symbol's ISIN
        server.handle("/srv/news/symbol", request -> {
            Map<String, String> symbol = market.find(request.param("symbol"));
            String isin = symbol == null ? "" : symbol.get("isin");
            List<Map<String, String>> found = select(a -> !isin.isEmpty() && words(a.get("isins")).contains(isin));
            int count = request.param("count").isEmpty() ? PAGE_SIZE : Integer.parseInt(request.param("count"));
            return Response.xml("<R>" + articlesXml(pageOf(found, request.param("page"), count)) + "</R>");
        });
        server.handle("/srv/news/details", request -> {
            Map<String, String> article = find(request.param("id"));
            return Response.xml("<R>" + (article == null ? "" : detailsXml(article, request.header("Host"))) + "</R>");
        });
        // Likes per reader (a user, or an anonymous token)
        server.handle("/srv/news/likes", request -> {
            String id = request.list("ids").isEmpty() ? "" : request.list("ids").get(0);
            return likesXml(id, likers(id).contains(server.store.owner(request)));
        });
        server.handle("/srv/news/like", request -> {
            likers(request.param("id")).add(server.store.owner(request));
            return likesXml(request.param("id"), true);
        });
        server.handle("/srv/news/unlike", request -> {
            likers(request.param("id")).remove(server.store.owner(request));
            return likesXml(request.param("id"), false);
        });
        // An article's image (its id picks the colour), and the images embedded in article bodies
        server.handle("/img/news", request -> png(request.param("id"), "big".equals(request.param("size")) ? 480 : 120));
        Matcher embedded = Pattern.compile("/img/article/[a-z0-9-]+\\.png").matcher(String.join(" ", column("body")));
        while (embedded.find()) {
            String path = embedded.group();
            server.handle(path, request -> png(path, 480));
        }
    }

    /** The articles of a list request: by source, else by keyword, conflict keywords or categories; then text and date. */
    private List<Map<String, String>> filter(Request request) {
        String source = request.param("newsSourceID");
        String keyword = request.param("keyword");
        List<String> keywords = request.list("keywords");
        List<String> categories = request.list("newsCategory");
        String search = request.param("search").toLowerCase();
        String from = !request.param("newsDateFrom").isEmpty() ? request.param("newsDateFrom") : request.param("dateFrom");
        String language = language(request);
        return select(a -> !promoted(a)
                && (!source.isEmpty() ? source.equals(a.get("sourceId")) : a.get("language").equals(language))
                && (keyword.isEmpty() || keywordIds(a).contains(keyword))
                && (keywords.isEmpty() || keywordIds(a).stream().anyMatch(keywords::contains))
                && (categories.isEmpty() || words(a.get("categories")).stream().anyMatch(categories::contains))
                && (search.isEmpty() || (a.get("headline") + " " + a.get("lead") + " " + a.get("body")).toLowerCase().contains(search))
                && after(a, from));
    }

    private static String language(Request request) {
        return request.param("language").isEmpty() ? "2" : request.param("language");
    }

    private Response page(List<Map<String, String>> found, String page) {
        return Response.xml("<R>" + articlesXml(pageOf(found, page, PAGE_SIZE)) + "</R>");
    }

    private static List<Map<String, String>> pageOf(List<Map<String, String>> found, String page, int size) {
        int n = page.isEmpty() ? 1 : Math.max(1, Integer.parseInt(page.trim()));
        int from = Math.min(found.size(), (n - 1) * size);
        return found.subList(from, Math.min(found.size(), from + size));
    }

    private List<Map<String, String>> select(Predicate<Map<String, String>> predicate) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> article : articles) {
            if (predicate.test(article)) {
                found.add(article);
            }
        }
        return found;
    }

    private List<String> column(String name) {
        List<String> values = new ArrayList<>();
        for (Map<String, String> article : articles) {
            values.add(article.get(name));
        }
        return values;
    }

    private Map<String, String> find(String id) {
        for (Map<String, String> article : articles) {
            if (article.get("id").equals(id)) {
                return article;
            }
        }
        return null;
    }

    private static boolean promoted(Map<String, String> article) {
        return "1".equals(article.get("promoted"));
    }

    private static List<String> words(String cell) {
        return cell.trim().isEmpty() ? new ArrayList<>() : Arrays.asList(cell.trim().split("\\s+"));
    }

    /** id:name pairs joined with '|' */
    private static List<String[]> keywords(Map<String, String> article) {
        List<String[]> pairs = new ArrayList<>();
        for (String pair : article.get("keywords").split("\\|")) {
            if (pair.contains(":")) {
                pairs.add(pair.split(":", 2));
            }
        }
        return pairs;
    }

    private static List<String> keywordIds(Map<String, String> article) {
        List<String> ids = new ArrayList<>();
        for (String[] pair : keywords(article)) {
            ids.add(pair[0]);
        }
        return ids;
    }

    private static int minutes(Map<String, String> article, String column) {
        return Integer.parseInt(article.get(column));
    }

    private LocalDateTime dateTime(Map<String, String> article) {
        return now.minusMinutes(minutes(article, "minutesAgo"));
    }

    /** An ISO date the app sends (yyyy-MM-ddTHH:mm:ss); anything else does not filter. */
    private boolean after(Map<String, String> article, String from) {
        try {
            return !dateTime(article).isBefore(LocalDateTime.parse(from.trim(), ISO));
        } catch (RuntimeException e) {
            return true;
        }
    }

    private String articlesXml(List<Map<String, String>> list) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> article : list) {
            sb.append(articleXml(article));
        }
        return sb.toString();
    }

    /** NewsArticle with its Headline and, where set, the picture, notification and market-impact tags. */
    private String articleXml(Map<String, String> a) {
        List<String> names = new ArrayList<>();
        for (String[] pair : keywords(a)) {
            names.add(pair[1]);
        }
        StringBuilder sb = new StringBuilder("<NewsArticle").append(Xml.attrs("id", a.get("id"),
                "dateTime", ISO.format(dateTime(a)), "sourceName", a.get("sourceName"), "author", a.get("author"),
                "keywords", String.join(",", names))).append("><Headline>").append(Xml.text(a.get("headline"))).append("</Headline><Tags>");
        if (!a.get("image").isEmpty()) {
            sb.append("<Tag><PicTT><ImageID>").append(Xml.text(a.get("image"))).append("</ImageID><ImageSource>")
                    .append(Xml.text(a.get("sourceName"))).append("</ImageSource></PicTT></Tag>");
        }
        if (!a.get("notified").isEmpty()) {
            sb.append("<Tag><Notifications><NotificationDateTime>").append(ISO.format(now.minusMinutes(minutes(a, "notified"))))
                    .append("</NotificationDateTime></Notifications></Tag>");
        }
        if (!a.get("impact").isEmpty()) {
            sb.append("<Tag><Properties><MarketImpact>").append(a.get("impact")).append("</MarketImpact></Properties></Tag>");
        }
        return sb.append("</Tags></NewsArticle>").toString();
    }

    /** The article, its HTML body, lead, companies, keywords and the snapshots of the tweets it embeds. */
    private String detailsXml(Map<String, String> a, String host) {
        String body = a.get("body").replace("__HOST__", host);
        StringBuilder sb = new StringBuilder(articleXml(a)).append("<Article html=\"1\"><![CDATA[").append(body)
                .append("]]></Article><Lead>").append(Xml.text(a.get("lead"))).append("</Lead><NewsCompanies>");
        for (String isin : words(a.get("isins"))) {
            sb.append("<Segment").append(Xml.attrs("isin", isin)).append("/>");
        }
        sb.append("</NewsCompanies><KeywordList>");
        for (String[] pair : keywords(a)) {
            sb.append("<Keyword").append(Xml.attrs("id", pair[0], "name", pair[1])).append("/>");
        }
        sb.append("</KeywordList>");
        Matcher tweets = Pattern.compile("data-tweetid=\"(\\d+)\"").matcher(body);
        if (tweets.find()) {
            sb.append("<Twitter><TweetSnapshotList>");
            do {
                sb.append("<Snapshot><html><![CDATA[<blockquote class=\"twitter-tweet\" data-id=\"").append(tweets.group(1))
                        .append("\"><p>").append(Xml.text(a.get("lead"))).append("</p>@").append(a.get("sourceName"))
                        .append("</blockquote>]]></html></Snapshot>");
            } while (tweets.find());
            sb.append("</TweetSnapshotList></Twitter>");
        }
        return sb.toString();
    }

    private Set<String> likers(String id) {
        return likes.computeIfAbsent(id, key -> ConcurrentHashMap.newKeySet());
    }

    /** Whether this reader likes it, and the count: readers elsewhere (data) plus the readers here. */
    private Response likesXml(String id, boolean liked) {
        Map<String, String> article = find(id);
        int others = article == null || article.get("likes").isEmpty() ? 0 : Integer.parseInt(article.get("likes"));
        return Response.xml("<R><Likes liked=\"" + liked + "\" count=\"" + (others + likers(id).size()) + "\"/></R>");
    }

    /**
     * A plain 16:9 PNG: a colour taken from the key, with a lighter band. Sent as octet-stream: the app reads images
     * through URLConnection.getContent(), which on a JVM host turns image/* into an AWT image source instead of a stream.
     */
    private static Response png(String key, int width) throws java.io.IOException {
        int height = width * 9 / 16;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color colour = Color.getHSBColor(((key.hashCode() * 0x9E3779B9) >>> 24) / 255f, 0.55f, 0.75f);
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.setColor(colour.brighter());
        g.fillRect(0, height * 2 / 3, width, height / 6);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Response.bytes(out.toByteArray(), "application/octet-stream");
    }
}
