/*
 * Turns an article's Folio.xml into an ArticleDescriptor by walking the DOM: the root must be
 * article, its children overlay elements, each holding asset and onEvent children, and each
 * onEvent a tree of group, sleep, openLink and action elements read recursively. Small static
 * helpers check tag names, required attributes, integers and enum names, turning every mismatch
 * into a FolioReaderException, so a malformed file fails as a whole and yields no partial
 * descriptor. Asset file attributes become file: uris under the given root.
 */
package com.mirelix.French.foliomodel.parser;

import android.graphics.Rect;
import android.net.Uri;

import com.mirelix.French.foliomodel.Asset;
import com.mirelix.French.foliomodel.BaseOverlayAction;
import com.mirelix.French.foliomodel.Dimension;
import com.mirelix.French.foliomodel.OnEventOverlayBinding;
import com.mirelix.French.foliomodel.OpenLinkAction;
import com.mirelix.French.foliomodel.Overlay;
import com.mirelix.French.foliomodel.OverlayAction;
import com.mirelix.French.foliomodel.OverlayActionGroup;
import com.mirelix.French.foliomodel.SleepOverlayAction;
import com.mirelix.French.model.vo.ArticleDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads an article's Folio.xml (format in the README) into an ArticleDescriptor. Asset files are
 * resolved against the article root.
 */
@Singleton
public class FolioXmlReader
{
	@Inject
	public FolioXmlReader()
	{
	}

	/**
	 * Closes the stream. isRightBinding orders pages of right-bound folios; articles here are one
	 * page, so it changes nothing.
	 */
	public ArticleDescriptor readArticleFolioXml(InputStream inStream, File root, boolean isRightBinding) throws FolioReaderException
	{
		Element article;
		try
		{
			article = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream).getDocumentElement();
		}
		catch (SAXException e)
		{
			throw new FolioReaderException("Folio.xml is not well-formed", e);
		}
		catch (IOException e)
		{
			throw new FolioReaderException("Folio.xml cannot be read", e);
		}
		catch (ParserConfigurationException e)
		{
			throw new FolioReaderException("No XML parser", e);
		}
		finally
		{
			// The stream is closed whether parsing succeeded or not; a failure to close is
			// ignored, as the document is already read or the parse has already failed.
			try
			{
				inStream.close();
			}
			catch (IOException e)
			{
			}
		}

		// Tag names are compared exactly, so case matters.
		if (!article.getTagName().equals("article"))
		{
			throw new FolioReaderException("Root element must be article, not " + article.getTagName());
		}

		ArticleDescriptor descriptor = new ArticleDescriptor();
		for (Element element : children(article))
		{
			// Any child of article that is not overlay stops the read; text and comments between
			// elements are skipped by children.
			expect(element, "overlay");
			descriptor.overlays.add(readOverlay(element, root));
		}
		return descriptor;
	}

	private Overlay readOverlay(Element element, File root) throws FolioReaderException
	{
		Overlay overlay = new Overlay();
		overlay.id = required(element, "id");
		overlay.type = enumValue(OverlayType.class, required(element, "type"));
		int x = intValue(element, "x", 0);
		int y = intValue(element, "y", 0);
		// width and height are required, x and y default to 0; e.g. x=10 y=20 width=100 height=50
		// gives the rect left 10, top 20, right 110, bottom 70.
		overlay.bounds = new Rect(x, y, x + intValue(element, "width", null), y + intValue(element, "height", null));

		for (Element child : children(element))
		{
			// Only asset and onEvent are accepted as overlay children, in any order and number.
			if (child.getTagName().equals("asset"))
			{
				// An asset without a size takes the overlay's.
				Dimension size = new Dimension(intValue(child, "width", overlay.bounds.width()), intValue(child, "height", overlay.bounds.height()));
				// The file path is resolved under root, e.g. img/a.png under root R becomes the
				// uri of R/img/a.png.
				overlay.assets.add(new Asset(Uri.fromFile(new File(root, required(child, "file"))), size));
			}
			else
			{
				expect(child, "onEvent");
				OnEventOverlayBinding binding = new OnEventOverlayBinding();
				binding.type = enumValue(OnEventOverlayBinding.Type.class, required(child, "type"));
				binding.actions = readActions(child);
				overlay.bindings.add(binding);
			}
		}
		return overlay;
	}

	private List<BaseOverlayAction> readActions(Element parent) throws FolioReaderException
	{
		List<BaseOverlayAction> actions = new ArrayList<BaseOverlayAction>();
		for (Element element : children(parent))
		{
			actions.add(readAction(element));
		}
		return actions;
	}

	private BaseOverlayAction readAction(Element element) throws FolioReaderException
	{
		String tag = element.getTagName();
		// Tags are tried in turn and anything unknown falls through to action, where expect
		// rejects it; group recurses through readActions, so nesting may go as deep as the file
		// does.
		if (tag.equals("group"))
		{
			OverlayActionGroup group = new OverlayActionGroup();
			group.type = enumValue(OverlayActionGroup.Type.class, required(element, "type"));
			group.loopCount = intValue(element, "loopCount", 1);
			group.actions = readActions(element);
			return group;
		}
		else if (tag.equals("sleep"))
		{
			SleepOverlayAction sleep = new SleepOverlayAction();
			sleep.timeInMs = intValue(element, "timeInMs", null);
			sleep.loopCount = intValue(element, "loopCount", 1);
			return sleep;
		}
		else if (tag.equals("openLink"))
		{
			OpenLinkAction openLink = new OpenLinkAction();
			openLink.uri = Uri.parse(required(element, "uri"));
			// Only the text true, in any case, gives true; any other value, or none, gives false.
			openLink.openInApp = Boolean.parseBoolean(element.getAttribute("openInApp"));
			openLink.requestConfirmation = Boolean.parseBoolean(element.getAttribute("requestConfirmation"));
			return openLink;
		}
		expect(element, "action");
		OverlayAction action = new OverlayAction();
		// Null when the attribute is absent, which means the overlay that fired the event.
		action.target = element.hasAttribute("target") ? element.getAttribute("target") : null;
		action.name = required(element, "name");
		action.index = intValue(element, "index", 0);
		return action;
	}

	private static List<Element> children(Element parent)
	{
		List<Element> elements = new ArrayList<Element>();
		// Walks the sibling chain and keeps only elements, in document order.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element)
			{
				elements.add((Element)node);
			}
		}
		return elements;
	}

	private static void expect(Element element, String tag) throws FolioReaderException
	{
		if (!element.getTagName().equals(tag))
		{
			throw new FolioReaderException("Unexpected element " + element.getTagName() + ", expected " + tag);
		}
	}

	private static String required(Element element, String name) throws FolioReaderException
	{
		if (!element.hasAttribute(name))
		{
			throw new FolioReaderException(element.getTagName() + " needs the attribute " + name);
		}
		return element.getAttribute(name);
	}

	/** A null defaultValue makes the attribute required. */
	private static int intValue(Element element, String name, Integer defaultValue) throws FolioReaderException
	{
		// An absent attribute with a default returns the default; a present one is always parsed,
		// so a non-number fails even when a default exists.
		if (defaultValue != null && !element.hasAttribute(name))
		{
			return defaultValue;
		}
		try
		{
			// trim allows spaces around the number, e.g. " 42 " reads as 42; with a null default,
			// required throws when the attribute is absent.
			return Integer.parseInt(required(element, name).trim());
		}
		catch (NumberFormatException e)
		{
			throw new FolioReaderException(element.getTagName() + "." + name + " is not a number", e);
		}
	}

	private static <E extends Enum<E>> E enumValue(Class<E> type, String value) throws FolioReaderException
	{
		try
		{
			// Upper-casing with Locale.US maps attribute text such as tap or sequence onto TAP or
			// SEQUENCE whatever the device locale, including locales with their own casing rules
			// for i.
			return Enum.valueOf(type, value.toUpperCase(Locale.US));
		}
		catch (IllegalArgumentException e)
		{
			throw new FolioReaderException("Unknown " + type.getSimpleName() + " " + value, e);
		}
	}
}
