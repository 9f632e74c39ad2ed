package com.pelvovan.poolcentermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The server calls every screen makes. */
@RunWith(PoolTestRunner.class)
public class JSONParserTest {

    @Test
    public void respostaLidaInteiraENadaDeOutraChamada() throws Exception {
        List<NameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("torneios", "NEXT"));
        JSONObject r = new JSONParser().makeHttpRequest("https://pool-server.example/adr_get_torneios.php", "GET", p);
        assertEquals("Taça do Porto", r.getJSONArray("torneios").getJSONObject(0).getString("nome"));
        // a reply that isn't JSON gives null, never an earlier call's reply
        assertNull(new JSONParser().makeHttpRequest("https://pool-server.example/images/casas/torneio_11.png", "GET",
                new ArrayList<NameValuePair>()));
        // nor when the request itself fails
        assertNull(new JSONParser().makeHttpRequest("https://nenhum.invalid/adr_get_torneios.php", "GET", p));
    }
}
