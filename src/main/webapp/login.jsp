<%@ page contentType="text/html;charset=UTF-8" session="false" %>
<!DOCTYPE html>
<html>
<head><title>Login</title></head>
<body>
<form method="post" action="login.do">
  <p>User: <input type="text" name="UserName"></p>
  <p>Password: <input type="password" name="LoginPass"></p>
  <p><input type="submit" value="Login"></p>
</form>
</body>
</html>
