<%@ page contentType="text/html;charset=UTF-8" session="false" %>
<!DOCTYPE html>
<html>
<head><title>Session ended</title></head>
<body>
<p>Your session has ended. <a href="../login.jsp">Log in again</a>.</p>
</body>
</html>
