/*
 * Checks how TreeBuilder builds a tree of subtree and leaf nodes from template 0 and then edits it
 * with a command string, and how Attributes reads typed values from that tree. The command is
 * applied to the tree that was just built, so the template's values serve as defaults. Values the
 * command sets replace them, and macros add new subtrees. Helpers search the finished tree for
 * data groups by leaf key.
 */
package com.sollaro.android.charting.chartengine.treebuilder;

import com.sollaro.android.charting.chartengine.CommandLineComposer;
import com.sollaro.android.charting.chartengine.ChartTestData;
import com.sollaro.android.charting.chartengine.awtsurrogate.Color;
import com.sollaro.android.charting.chartengine.awtsurrogate.Font;
import com.sollaro.android.charting.chartengine.data.Period;
import com.sollaro.android.charting.chartengine.enginetemplates.TemplateFactory;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.chartengine.treebuilder.node.Node;
import com.sollaro.android.charting.chartengine.treebuilder.node.SubtreeNode;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The template language as ChartTemplate and CommandLineComposer write it.
 */
public class TemplateTreeTest {

	/**
	 * The command must be applied after buildTree on the same builder; it edits the tree that
	 * buildTree returned.
	 */
	private static SubtreeNode build(String command) {
		TreeBuilder builder = new TreeBuilder();
		SubtreeNode root = builder.buildTree(new TemplateFactory().getTemplate(0));
		builder.applyCommand(command);
		return root;
	}

	/**
	 * Depth-first: a matching child is returned before its own children are searched, so the match
	 * nearest the top on the first branch wins. Returns null when no data group holds the key.
	 */
	private static SubtreeNode dataGroupWith(SubtreeNode node, String key) {
		for (Node child : node.getChildren()) {
			if (child instanceof SubtreeNode) {
				SubtreeNode subtree = (SubtreeNode) child;
				if (subtree.isDataGroup() && subtree.getLeaf(key) != null) {
					return subtree;
				}
				SubtreeNode found = dataGroupWith(subtree, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void commandOfTheComposerOverridesTheTemplate() {
		CommandLineComposer composer = ChartTestData.composer("1d", "candle");
		// Adds a red lineColor after the composer's own settings.
		composer.appendCustom(";lineColor:#ff0000");
		SubtreeNode root = build(composer.getWorkingCommand());
		Attributes main = new Attributes(root.findSubtree("main"));

		// keys are case-insensitive, bare words are flags, values are split at the first colon only
		assertEquals("tts-1", main.getString("SYMBOL", null));
		// The 1d range gives a period of intraday minutes with a length of 10.
		assertEquals(Period.INTRADAY_MINUTES, main.getPeriod("period", null).getType());
		assertEquals(10, main.getPeriod("period", null).getMinutes());
		assertTrue(main.getBoolean("relativetolasttradingday", false));
		Attributes axis = new Attributes(root.findSubtree("horizontalAxis").findSubtree("h-axis"));
		// The value holds a colon of its own and still comes back whole, with the time part
		// intact.
		assertEquals("EEE HH:mm", axis.getString("startingupperformat", null));
		assertEquals("intraday120", axis.getString("period", null));

		// a reference is read when it is looked up, so it sees the value the command set later
		assertEquals(255, main.getColor("color", null).red);
		assertEquals(0, main.getColor("color", null).green);
		Font font = axis.getFont("upperFont", null);
		// The font size of 16 comes from the template itself.
		assertEquals(16, font.size);

		// unknown paths are left out; "volume.show" reaches the nested pane
		assertNull(root.findSubtree("comparison"));
		// The dotted key sets show to false on the volume subtree.
		assertTrue(new Attributes(root.findSubtree("volume")).getBoolean("show", true) == false);
	}

	@Test
	public void macrosAreExpandedWithTheirArgumentsAndOwnScope() throws Exception {
		// Two macros: a new indicator area at the root with a study and colour, and a comparison
		// under data with symbol, label and colour.
		SubtreeNode root = build(";append:@newIndicatorArea(RSI_14_70_30,#cc0000);data.append:@addComparison(tts-2,Second,#e65c00)");

		SubtreeNode indicator = dataGroupWith(root, "indicator");
		assertNotNull(indicator);
		Attributes attribs = new Attributes(indicator);
		assertEquals("RSI_14_70_30", attribs.getString("indicator", null));
		assertEquals(0xcc, attribs.getColor("color", null).red);
		// The indicator's source resolves to the main node itself, not to a copy of it.
		assertSame(root.findSubtree("main"), attribs.getGroup("source").getNode());

		// the area's elements find the area's own data group, the main pane the global one
		SubtreeNode area = indicator.getParent();
		SubtreeNode areaTitle = null;
		// Scans the area for a child subtree of type title; the last match is kept.
		for (Node child : area.getChildren()) {
			if (child instanceof SubtreeNode && "title".equals(new Attributes((SubtreeNode) child).getString("type", ""))) {
				areaTitle = (SubtreeNode) child;
			}
		}
		assertSame(indicator, new Attributes(areaTitle).getGroup("source").getNode());
		SubtreeNode mainChart = root.findSubtree("chart");
		assertSame(root.findSubtree("data"), new Attributes(mainChart).getGroup("source").getNode());
		// the bracket the macro leaves open is closed at its end: the area is a child of the root
		assertSame(root, area.getParent());

		// The comparison group is found under data through its comparewith leaf.
		SubtreeNode comparison = dataGroupWith(root.findSubtree("data"), "comparewith");
		assertEquals("tts-2", new Attributes(comparison).getString("symbol", null));
		assertSame(root.findSubtree("data"), comparison.getParent());
	}

	@Test
	public void valuesAreReadAsTheTemplatesWriteThem() {
		// Sets a colour with an alpha byte and a negative percentage.
		SubtreeNode root = build(";mountainBottomColor:#0057a9d5;relativemin:-20%");
		Attributes attribs = new Attributes(root);
		Color bottom = attribs.getColor("mountainBottomColor", null);
		// Eight hex digits read as alpha, red, green, blue: 00, 57, a9, d5.
		assertEquals(0, bottom.alpha);
		assertEquals(0x57, bottom.red);
		assertEquals(0xd5, bottom.blue);
		// "-20%" is read as -20, not as -0.2.
		assertEquals(-20, attribs.getPercent("relativemin", 0), 0);
		// A key that is missing returns the given default.
		assertEquals(Color.WHITE, attribs.getColor("errorText", Color.WHITE));
		// The template has showVolume off, so the default of true is not used.
		assertFalse(attribs.getBoolean("showVolume", true));
		assertEquals(2, attribs.getFont("mainFont", null).style);
	}
}
