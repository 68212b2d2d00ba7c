/*
 * Stand-in for a MongoDB server: MongoDB itself can't be had on this machine, so this launcher
 * starts an in-memory server that speaks MongoDB's wire protocol (de.bwaldvogel:mongo-java-server,
 * memory backend) on 127.0.0.1. Argument: the port (27017 when none). Tests start it in-process.
 */
package stubs;

import java.net.InetSocketAddress;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {
	/** Starts a server on 127.0.0.1; port 0 takes a free one. */
	public static MongoServer start(int port) {
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind(new InetSocketAddress("127.0.0.1", port));
		return server;
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		MongoServer server = start(port);
		System.out.println("MongoDB stand-in listening on " + server.getLocalAddress());
	}
}
