package com.fenvatia.im.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** How the HTTP answers are read (ChatRoomManager): values by tag, an absent tag as "". */
public class XMLFunctionsTest {

	@Test
	public void valuesAreReadByTagAndAnAbsentOneIsEmpty() {
		String answer = "<status>OK</status><data><chatRoom><roomName>r1</roomName><members><member>a@im.example</member>"
				+ "<member>b@im.example</member></members></chatRoom><chatRoom><roomName>r2</roomName></chatRoom></data>";
		assertEquals("r1", XMLFunctions.getXMLValue(answer, "roomName"));
		assertEquals("", XMLFunctions.getXMLValue(answer, "naturalName"));
		assertEquals("", XMLFunctions.getXMLValue(null, "roomName"));
		assertEquals("", XMLFunctions.getXMLValue("<owner></owner>", "owner"));
		assertEquals("", XMLFunctions.getXMLValue("<owner>unclosed", "owner"));
		assertArrayEquals(new String[] { "a@im.example", "b@im.example" }, XMLFunctions.getXMLValues(answer, "member"));
		String[] rooms = XMLFunctions.getXMLValues(answer, "chatRoom");
		assertEquals(2, rooms.length);
		assertEquals("r2", XMLFunctions.getXMLValue(rooms[1], "roomName"));
		assertEquals(0, XMLFunctions.getXMLValues(answer, "owner").length);
	}
}
