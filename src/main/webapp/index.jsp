<%@ page contentType="text/html;charset=UTF-8" %>
<html>
<head><title>ARTNET Login</title></head>
<body>
<% String errMsg = artnet.Userdata.takeErrorMsg(""); if (!errMsg.equals("")) { %>
<p class="error"><%= errMsg %></p>
<% } %>
<form method="post" action="artnet">
  <p>User: <input name="user"></p>
  <p>Topic: <input name="topic"></p>
  <p>Language: <select name="lang"><option value="">English</option><option value="de">Deutsch</option></select></p>
  <p><input type="submit" value="Login"></p>
</form>
</body>
</html>
