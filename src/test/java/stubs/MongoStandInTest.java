/*
 * Starts a MongoStandIn server, writes one document through a real MongoClient and reads it back
 * by _id. The client connects to the port taken from the server's local address.
 */
package stubs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;

class MongoStandInTest {

	@Test
	void clientWritesAndReadsADocument() {
		MongoServer server = MongoStandIn.start(0);
		try (MongoClient client = new MongoClient("127.0.0.1", server.getLocalAddress().getPort())) {
			MongoCollection<Document> c = client.getDatabase("db").getCollection("things");
			c.insertOne(new Document("_id", 1).append("name", "one"));
			assertEquals("one", c.find(new Document("_id", 1)).first().getString("name"));
		} finally {
			// In finally, so the server stops even when the assertion fails.
			server.shutdownNow();
		}
	}
}
