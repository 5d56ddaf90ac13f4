package com.ZenmeZo.IN.host;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in for the music web sites the app reads (the song search, charts, tag lists, song,
 * album and lyric pages and mp3 files of mp3.sogou.com and music.sogou.com, last.fm's web
 * service, the charts.example JSON lists, and their images). Those sites can't be reached here.
 * One small HTTP server on 127.0.0.1 answers as all of them, computing every page from the
 * catalogue in stubs/site/catalogue.tsv and the request. The app finds it only through the JVM's
 * http.proxyHost/http.proxyPort, which start() points at it; a proxy gets absolute request URIs.
 */
public class MusicSites
{
	private static final Charset GBK = Charset.forName("GBK");
	private static final int PAGE_SIZE = 30;
	private static final String SONG_SITE = "http://mp3.sogou.com/";

	/** A catalogue line; a song's id is its line number, from 1. */
	static class Song
	{
		int id;
		String title, artist, album, size, lyric;
		List<String> charts, tags;
	}

	private static List<Song> sSongs;
	private static int sPort = 0;
	/** The request targets served so far, as the app sent them. */
	public static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();

	/**
	 * Starts the server once per JVM and points the JVM's HTTP proxy at it.
	 */
	public static synchronized void start() throws IOException
	{
		if (sPort == 0)
		{
			sSongs = new ArrayList<Song>();
			for (String line : Files.readAllLines(Paths.get("stubs/site/catalogue.tsv"), StandardCharsets.UTF_8))
			{
				if (line.startsWith("#"))
					continue;
				String[] f = line.split("\t", -1);
				Song s = new Song();
				s.id = sSongs.size() + 1;
				s.title = f[0];
				s.artist = f[1];
				s.album = f[2];
				s.size = f[3];
				s.charts = Arrays.asList(f[4].split(","));
				s.tags = Arrays.asList(f[5].split(","));
				s.lyric = f[6];
				sSongs.add(s);
			}
			final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			sPort = server.getLocalPort();
			Thread acceptor = new Thread(() -> {
				while (true)
				{
					try
					{
						Socket socket = server.accept();
						new Thread(() -> serve(socket)).start();
					}
					catch (IOException e)
					{
						return;
					}
				}
			});
			acceptor.setDaemon(true);
			acceptor.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(sPort));
	}

	/**
	 * A silent MPEG-1 layer III stream (128 kbit/s, 44.1 kHz, mono), 417 bytes a frame.
	 */
	public static byte[] silentMp3(int frames)
	{
		byte[] mp3 = new byte[frames * 417];
		for (int i = 0; i < mp3.length; i += 417)
		{
			mp3[i] = (byte) 0xFF;
			mp3[i + 1] = (byte) 0xFB;
			mp3[i + 2] = (byte) 0x90;
			mp3[i + 3] = (byte) 0xC0;
		}
		return mp3;
	}

	private static void serve(Socket socket)
	{
		try (Socket s = socket)
		{
			InputStream in = s.getInputStream();
			String requestLine = readLine(in);
			String host = "";
			for (String header = readLine(in); header.length() > 0; header = readLine(in))
			{
				if (header.toLowerCase().startsWith("host:"))
					host = header.substring(5).trim();
			}
			// "GET <target> HTTP/1.1"; the target may hold spaces, so it is cut at both ends.
			String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(' '));
			REQUESTS.add(target);
			if (target.startsWith("http://"))
			{
				host = target.substring(7, target.indexOf('/', 7));
				target = target.substring(target.indexOf('/', 7));
			}
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			Map<String, String> query = new HashMap<String, String>();
			if (q >= 0)
			{
				for (String pair : target.substring(q + 1).split("&"))
				{
					int eq = pair.indexOf('=');
					if (eq > 0)
						query.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			Object[] answer = answer(host.replaceFirst(":\\d+$", ""), path, query);
			OutputStream out = s.getOutputStream();
			byte[] body = answer == null ? "Not Found".getBytes() : (byte[]) answer[1];
			String head = (answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: "
					+ (answer == null ? "text/plain" : answer[0]) + "\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.ISO_8859_1));
			out.write(body);
			out.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read())
		{
			if (c != '\r')
				line.write(c);
		}
		return line.toString("ISO-8859-1");
	}

	/**
	 * The content type and body for a request, or null for 404.
	 */
	private static Object[] answer(String host, String path, Map<String, String> query) throws IOException
	{
		if (path.endsWith(".png"))
			return new Object[] { "image/png", picture(path) };
		if (host.equals("charts.example"))
		{
			List<Song> chart = chart(path.replaceAll("/+$", "").replaceAll(".*/", ""));
			StringBuilder json = new StringBuilder("[");
			for (Song s : chart)
				json.append(json.length() > 1 ? "," : "").append("{\"song\":\"").append(s.title.replace("\"", "\\\""))
						.append("\",\"artist\":\"").append(s.artist.replace("\"", "\\\"")).append("\"}");
			return chart.isEmpty() ? null : new Object[] { "application/json", (json + "]").getBytes(StandardCharsets.UTF_8) };
		}
		if (host.equals("ws.audioscrobbler.com"))
			return new Object[] { "text/xml", lastFm(query).getBytes(StandardCharsets.UTF_8) };
		if (host.equals("music.sogou.com") && path.matches("/song/\\w+_1\\.html"))
		{
			List<Song> chart = chart(path.substring(6, path.indexOf('_')));
			return chart.isEmpty() ? null : page("Chart", rows(chart, 0, chart.size()));
		}
		if (!host.equals("mp3.sogou.com"))
			return null;

		Song song = null;
		if (query.containsKey("id") && query.get("id").matches("\\d+") && Integer.parseInt(query.get("id")) <= sSongs.size())
			song = sSongs.get(Integer.parseInt(query.get("id")) - 1);
		Matcher mp3 = Pattern.compile("/mp3/(\\d+)\\.mp3").matcher(path);
		if (mp3.matches())
		{
			int id = Integer.parseInt(mp3.group(1));
			// The file served is silence of 40 + id frames, 41 × 417 = 17097 bytes for song 1,
			// whatever size the catalogue lists, where the real site sends the song itself.
			return id < 1 || id > sSongs.size() ? null : new Object[] { "audio/mpeg", silentMp3(40 + id) };
		}
		if (path.equals("/music.so") && query.containsKey("query"))
			return search(URLDecoder.decode(query.get("query"), "GBK"), query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1);
		if (path.equals("/tag.so") && query.containsKey("query"))
		{
			// Tag words come as %uXXXX escapes.
			StringBuilder tag = new StringBuilder();
			Matcher m = Pattern.compile("%u([0-9A-Fa-f]{4})").matcher(query.get("query"));
			while (m.find())
				tag.append((char) Integer.parseInt(m.group(1), 16));
			List<Song> tagged = new ArrayList<Song>();
			for (Song s : sSongs)
				if (s.tags.contains(tag.toString()))
					tagged.add(s);
			return tagged.isEmpty() ? null : page("Tag", rows(tagged, 0, tagged.size()));
		}
		if (song == null)
			return null;
		if (path.equals("/down.so"))
			return page("Song", "<h1>" + html(song.title) + "</h1><a class=\"mp3link\" href=\"" + SONG_SITE + "mp3/" + song.id + ".mp3\">mp3</a>");
		if (path.equals("/lyric.so") && song.lyric.length() > 0)
			return page("Lyric", "<div class=\"lyrbox\" id=\"lrc\">" + html(song.lyric).replace(" / ", "<br>") + "</div>");
		if (path.equals("/album.so"))
		{
			// One indented line a row. Like the song links, the hidden field holds the raw name.
			StringBuilder table = new StringBuilder("<table class=\"songlist\">\n    <tr><th>No.</th><th>Song</th></tr>");
			int no = 0;
			for (Song s : sSongs)
				if (s.album.equals(song.album))
					table.append(String.format("\n    <tr><td>%02d</td><td><input type=\"hidden\" s=\"%s\"/>%s</td></tr>", ++no,
							s.title, html(s.title)));
			return page("Album", "<div class=\"photobox\"><a href=\"#\"><img src=\"http://img.sogou.com/album/" + song.id
					+ ".png\"/></a></div>" + table + "</table>");
		}
		return null;
	}

	private static List<Song> chart(String name)
	{
		List<Song> chart = new ArrayList<Song>();
		for (Song s : sSongs)
			if (s.charts.contains(name))
				chart.add(s);
		return chart;
	}

	private static Object[] search(String keyword, int page)
	{
		List<Song> found = new ArrayList<Song>();
		String kw = keyword.toLowerCase();
		for (Song s : sSongs)
			if ((s.title + "\n" + s.artist + "\n" + s.album).toLowerCase().contains(kw))
				found.add(s);
		String link = "<a class=\"%s\" href=\"" + SONG_SITE + "music.so?query=" + encodeGbk(keyword) + "&page=%d\">%s</a>";
		StringBuilder pager = new StringBuilder("<div class=\"pager\">");
		if (page > 1)
			pager.append(String.format(link, "prev", page - 1, "Prev"));
		if (page * PAGE_SIZE < found.size())
			pager.append(String.format(link, "next", page + 1, "Next"));
		return page("Search", rows(found, (page - 1) * PAGE_SIZE, page * PAGE_SIZE) + pager + "</div>");
	}

	private static String encodeGbk(String text)
	{
		try
		{
			return java.net.URLEncoder.encode(text, "GBK");
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Song rows; the song link carries the raw song, artist and size as its last parameters.
	 */
	private static String rows(List<Song> songs, int from, int to)
	{
		StringBuilder rows = new StringBuilder("<table>");
		for (int i = from; i < Math.min(to, songs.size()); i++)
		{
			Song s = songs.get(i);
			Song first = null;
			for (Song a : sSongs)
				if (first == null && a.album.equals(s.album))
					first = a;
			rows.append("<tr class=\"songrow\"><td class=\"num\">").append(i + 1).append("</td><td class=\"song\"><a href=\"")
					.append(SONG_SITE).append("down.so?id=").append(s.id).append("&s=").append(s.title).append("&t=")
					.append(s.artist).append("&size=").append(s.size).append("\">").append(html(s.title))
					.append("</a></td><td class=\"singer\">").append(html(s.artist)).append("</td><td class=\"album\">")
					.append(s.album.isEmpty() ? "" : "<a href=\"" + SONG_SITE + "album.so?id=" + first.id + "\">" + html(s.album) + "</a>")
					.append("</td><td class=\"size\">").append(s.size).append("</td><td class=\"lrc\"><a href=\"").append(SONG_SITE)
					.append("lyric.so?id=").append(s.id).append("\">LRC</a></td></tr>\n");
		}
		return rows + "</table>";
	}

	/**
	 * A page in GBK; characters GBK lacks become numeric character references.
	 */
	private static Object[] page(String title, String body)
	{
		String html = "<html><head><meta charset=\"gbk\"><title>" + title + "</title></head><body>" + body + "</body></html>";
		StringBuilder text = new StringBuilder();
		for (char c : html.toCharArray())
			text.append(GBK.newEncoder().canEncode(c) ? String.valueOf(c) : "&#" + (int) c + ";");
		return new Object[] { "text/html; charset=GBK", text.toString().getBytes(GBK) };
	}

	private static String html(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * last.fm's album.getinfo and artist.getimages answers, for names in the catalogue.
	 */
	private static String lastFm(Map<String, String> query) throws IOException
	{
		// The api_key and every parameter other than method, artist and album are ignored, while
		// last.fm's web service rejects calls that lack a valid api_key.
		String artist = URLDecoder.decode(query.getOrDefault("artist", ""), "UTF-8");
		String album = URLDecoder.decode(query.getOrDefault("album", ""), "UTF-8");
		for (Song s : sSongs)
		{
			if (!s.artist.equals(artist))
				continue;
			String image = "http://userserve-ak.last.fm/serve/252/" + s.id + ".png";
			if ("album.getinfo".equals(query.get("method")) && s.album.equals(album) && !album.isEmpty())
				return "<lfm status=\"ok\"><album><name>" + html(album) + "</name><image size=\"extralarge\">" + image
						+ "</image></album></lfm>";
			if ("artist.getimages".equals(query.get("method")))
				return "<lfm status=\"ok\"><images><image><sizes><size name=\"extralarge\" width=\"252\" height=\"252\">"
						+ image + "</size></sizes></image></images></lfm>";
		}
		return "<lfm status=\"failed\"><error code=\"6\">Not found</error></lfm>";
	}

	/**
	 * A 64x64 picture in a colour of its own for each path.
	 */
	private static byte[] picture(String path) throws IOException
	{
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
